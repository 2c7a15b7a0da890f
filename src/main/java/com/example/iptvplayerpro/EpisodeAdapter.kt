/*
 * Shows a list of (season number, episode) pairs as RecyclerView rows, each with a title, a season
 * and episode label, and a cover image. A click on a row passes that row's Episode to the callback
 * given at construction. updateData replaces the whole list and redraws every row.
 */
package com.example.iptvplayerpro

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.iptvplayerpro.models.Episode

class EpisodeAdapter(
    episodes: List<Pair<String, Episode>>,
    private val onClick: (Episode) -> Unit
) : RecyclerView.Adapter<EpisodeAdapter.ViewHolder>() {

    /**
     * Other classes can read this list, but only updateData can replace it, so every replacement
     * also notifies the adapter.
     */
    var episodes: List<Pair<String, Episode>> = episodes
        private set

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvEpisodeTitle: TextView = view.findViewById(R.id.tvEpisodeTitle)
        val tvSeasonEpisode: TextView = view.findViewById(R.id.tvSeasonEpisode)
        val ivEpisodeCover: ImageView = view.findViewById(R.id.ivEpisodeCover)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_episode, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val (seasonNum, episode) = episodes[position]
        holder.tvEpisodeTitle.text = episode.title
        // A null episodeNum leaves the label ending after "Épisode ". For example, season "2"
        // gives "Saison 2 - Épisode ".
        holder.tvSeasonEpisode.text = "Saison $seasonNum - Épisode ${episode.episodeNum ?: ""}"

        val cover = episode.info?.movie_image
        // The else branch sets a fixed icon, so a recycled holder does not keep the cover from an
        // earlier row when this episode has no image.
        if (!cover.isNullOrEmpty()) {
            Glide.with(holder.itemView.context).load(cover).into(holder.ivEpisodeCover)
        } else {
            holder.ivEpisodeCover.setImageResource(android.R.drawable.ic_media_play)
        }

        holder.itemView.setOnClickListener { onClick(episode) }
    }

    override fun getItemCount() = episodes.size

    fun updateData(newEpisodes: List<Pair<String, Episode>>) {
        episodes = newEpisodes
        // Redraws every row, because no difference between the old and new lists is computed.
        notifyDataSetChanged()
    }
}
