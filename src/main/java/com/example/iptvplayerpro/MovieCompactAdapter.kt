/*
 * Shows a list of StreamItem entries as compact poster cards in a RecyclerView. onBindViewHolder
 * fills the title, a quality badge, a watch-progress bar and a Glide poster. It then starts a
 * coroutine in the host's lifecycleScope that asks TmdbManager, off the main thread, for a
 * fallback poster and a rating. Each holder keeps that coroutine's Job so onViewRecycled can
 * cancel it before the holder is reused, and updateData swaps the whole list.
 */
package com.example.iptvplayerpro

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.example.iptvplayerpro.models.StreamItem
import com.example.iptvplayerpro.utils.PrefManager
import com.example.iptvplayerpro.utils.TmdbManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * contentType only matters for the TMDB lookup, where the value "series" requests series data and
 * any other value requests movie data. The item view's context must be a LifecycleOwner, or the
 * cast in onBindViewHolder throws.
 */
class MovieCompactAdapter(
    private var items: List<StreamItem>,
    private val contentType: String,
    private val onItemClick: (StreamItem) -> Unit
) : RecyclerView.Adapter<MovieCompactAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cardPoster: CardView = view.findViewById(R.id.cardPoster)
        val ivPoster: ImageView = view.findViewById(R.id.ivPoster)
        val tvQualityBadge: TextView = view.findViewById(R.id.tvQualityBadge)
        val tvRatingBadge: TextView = view.findViewById(R.id.tvRatingBadge)
        val pbWatchProgress: ProgressBar = view.findViewById(R.id.pbWatchProgress)
        val tvTitle: TextView = view.findViewById(R.id.tvTitle)
        /**
         * Holds the TMDB lookup started by the latest bind, so the lookup can be cancelled when
         * the holder is recycled.
         */
        var posterJob: Job? = null
    }

    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        // Cancelling here stops a late TMDB result for the previous item from setting its poster
        // or rating on the reused holder.
        holder.posterJob?.cancel()
        holder.posterJob = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_movie_card_compact, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val context = holder.itemView.context

        holder.tvTitle.text = item.name
        
        // Quality badges (4K/FHD) derived from the stream name
        val nameUpper = item.name.uppercase()
        // The 4K check comes first in the when, so a name such as "Film 4K 1080" gets the 4K
        // badge, not FHD.
        val is4kTag = nameUpper.contains("4K") || nameUpper.contains("UHD")
        // The match is on any substring, so "1080" anywhere in the name counts.
        val isFhdTag = nameUpper.contains("FHD") || nameUpper.contains("1080")
        when {
            is4kTag -> {
                holder.tvQualityBadge.text = "4K"
                holder.tvQualityBadge.setBackgroundResource(R.drawable.bg_quality_4k)
                holder.tvQualityBadge.setTextColor(Color.parseColor("#FACC15"))
                holder.tvQualityBadge.visibility = View.VISIBLE
            }
            isFhdTag -> {
                holder.tvQualityBadge.text = "FHD"
                holder.tvQualityBadge.setBackgroundResource(R.drawable.bg_quality_fhd)
                holder.tvQualityBadge.setTextColor(Color.parseColor("#60A5FA"))
                holder.tvQualityBadge.visibility = View.VISIBLE
            }
            else -> {
                holder.tvQualityBadge.visibility = View.GONE
            }
        }

        // Initial Rating Badge state
        holder.tvRatingBadge.visibility = View.GONE

        // Watch Progress state
        val mediaId = item.seriesId ?: item.streamId
        // seriesId wins over streamId, so a series is looked up by its series key. With neither id
        // set, the progress bar stays hidden.
        if (mediaId != null) {
            // Any stored position above zero shows the bar, and zero or less hides it.
            val savedPos = PrefManager.getSavedPlaybackPosition(context, mediaId)
            if (savedPos > 0L) {
                holder.pbWatchProgress.visibility = View.VISIBLE
                holder.pbWatchProgress.progress = 40 // fixed value, only marks the item as started
            } else {
                holder.pbWatchProgress.visibility = View.GONE
            }
        } else {
            holder.pbWatchProgress.visibility = View.GONE
        }

        // Load Cover Poster
        val iconCover = item.cover ?: item.streamIcon
        // Shared by the direct cover load and the TMDB fallback load, so both use the same
        // placeholder, error image and disk caching.
        val options = RequestOptions()
            .placeholder(R.drawable.bg_card_movies)
            .error(R.drawable.bg_card_movies)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .centerCrop()

        // Only http or https covers are loaded. A non-empty value with another scheme shows the
        // placeholder instead.
        if (!iconCover.isNullOrEmpty() && (iconCover.startsWith("http://") || iconCover.startsWith("https://"))) {
            Glide.with(context).load(iconCover).apply(options).into(holder.ivPoster)
        } else {
            // A load still pending for the holder's previous item would replace the placeholder.
            Glide.with(context).clear(holder.ivPoster)
            // Setting the drawable explicitly resets the view after the clear, so it doesn't keep
            // the previous item's image.
            holder.ivPoster.setImageResource(R.drawable.bg_card_movies)
        }

        // Look up poster/rating from TMDB in the background, in the screen's scope so that the
        // lookup ends with the screen
        holder.posterJob = (context as LifecycleOwner).lifecycleScope.launch {
            // The TMDB call runs on the IO dispatcher, and the code after it resumes on the main
            // thread to touch the views.
            val mediaInfo = withContext(Dispatchers.IO) {
                // Looks up by display name, and the flag is true only when contentType equals
                // "series".
                TmdbManager.getMediaInfo(context, item.name, contentType == "series")
            }
            // A null result leaves the poster as bound and the rating badge hidden.
            if (mediaInfo != null) {
                // Use the TMDB poster only when the stream has no cover of its own
                if (iconCover.isNullOrEmpty() && !mediaInfo.posterUrl.isNullOrEmpty()) {
                    // A non-empty cover that isn't http or https gets no TMDB poster either,
                    // because this check needs the cover to be null or empty.
                    Glide.with(context).load(mediaInfo.posterUrl).apply(options).into(holder.ivPoster)
                }
                // Rating display
                if (!mediaInfo.rating.isNullOrBlank()) {
                    // The badge was hidden at bind time and only appears here once a non-blank
                    // rating arrives.
                    holder.tvRatingBadge.text = "⭐ ${mediaInfo.rating}"
                    holder.tvRatingBadge.visibility = View.VISIBLE
                }
            }
        }

        // Click actions
        holder.cardPoster.setOnClickListener {
            // Passes the item captured at bind time, not one looked up again by position.
            onItemClick(item)
        }

        // Focus animations
        holder.cardPoster.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                // Focused cards grow to 106 percent and lift 6 units in Z over 140 ms.
                v.animate()
                    .scaleX(1.06f)
                    .scaleY(1.06f)
                    .translationZ(6f)
                    .setDuration(140)
                    .start()
                holder.tvTitle.setTextColor(Color.parseColor("#60A5FA"))
            } else {
                // Undoes the focus animation in the same 140 ms.
                v.animate()
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .translationZ(0f)
                    .setDuration(140)
                    .start()
                // Restores the unfocused title colour set by the focus branch above.
                holder.tvTitle.setTextColor(Color.parseColor("#E2E8F0"))
            }
        }
    }

    override fun getItemCount(): Int = items.size

    fun updateData(newItems: List<StreamItem>) {
        this.items = newItems
        // There is no diffing, so every visible row rebinds, and each rebind starts a new TMDB
        // lookup.
        notifyDataSetChanged()
    }
}
