/*
 * Binds a list of StreamItem entries into poster cards for a RecyclerView grid. It reads a quality
 * badge and a year from each item's name, and shows a progress bar when PrefManager holds a saved
 * position for the item. Each bind starts the provider cover load through Glide. It then launches
 * a coroutine in the hosting screen's lifecycle scope, so the item view's context must be a
 * LifecycleOwner; the coroutine asks TmdbManager for a poster and rating and applies them to the
 * card. The coroutine's Job is kept on the holder so that onViewRecycled can cancel it when the
 * card is reused, and updateData swaps the list and redraws every card.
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

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * contentType is only compared against "series", which picks TmdbManager's series lookup; any
 * other value is looked up as a movie.
 */
class MovieGridAdapter(
    private var items: List<StreamItem>,
    val contentType: String,
    private val onItemClick: (StreamItem) -> Unit,
    private val onItemFocused: (StreamItem) -> Unit
) : RecyclerView.Adapter<MovieGridAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cardPoster: CardView = view.findViewById(R.id.cardPoster)
        val ivPoster: ImageView = view.findViewById(R.id.ivPoster)
        val tvQualityBadge: TextView = view.findViewById(R.id.tvQualityBadge)
        val tvRatingBadge: TextView = view.findViewById(R.id.tvRatingBadge)
        val pbWatchProgress: ProgressBar = view.findViewById(R.id.pbWatchProgress)
        val tvTitle: TextView = view.findViewById(R.id.tvTitle)
        val tvYear: TextView = view.findViewById(R.id.tvYear)

        /**
         * Holds the TMDB lookup started by the most recent bind of this holder; it is cancelled
         * and cleared when the view is recycled.
         */
        var posterJob: Job? = null
    }

    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        // Cancelling stops a lookup for the previous item from writing its poster or rating into
        // this card after it is rebound to another item.
        holder.posterJob?.cancel()
        holder.posterJob = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_movie_card, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val context = holder.itemView.context

        holder.tvTitle.text = item.name

        // Extract static quality BADGE
        val upperName = item.name.uppercase(Locale.ROOT)
        // The checks run on the upper-cased name, so "uhd" also matches, and 4K is tested first,
        // so "Film 4K 1080p" gets the 4K badge rather than FHD.
        val is4k = upperName.contains("4K") || upperName.contains("UHD")
        val isFhd = upperName.contains("FHD") || upperName.contains("1080")

        when {
            is4k -> {
                holder.tvQualityBadge.text = "4K"
                holder.tvQualityBadge.setBackgroundResource(R.drawable.bg_quality_4k)
                holder.tvQualityBadge.setTextColor(Color.parseColor("#FACC15"))
                holder.tvQualityBadge.visibility = View.VISIBLE
            }
            isFhd -> {
                holder.tvQualityBadge.text = "FHD"
                holder.tvQualityBadge.setBackgroundResource(R.drawable.bg_quality_fhd)
                holder.tvQualityBadge.setTextColor(Color.parseColor("#60A5FA"))
                holder.tvQualityBadge.visibility = View.VISIBLE
            }
            else -> {
                // The badge is hidden explicitly because a reused holder may still show the badge
                // of the item it held before.
                holder.tvQualityBadge.visibility = View.GONE
            }
        }

        // Default empty rating badge, will be overwritten by TMDB asynchronously
        holder.tvRatingBadge.visibility = View.GONE

        // Extract year
        val yearMatch = Regex("\\b(19\\d{2}|20\\d{2})\\b").find(item.name)
        // The pattern matches a standalone year from 1900 to 2099, so "Heat 1995 FHD" shows 1995,
        // while "1080" never matches because it starts with 10.
        if (yearMatch != null) {
            holder.tvYear.text = yearMatch.value
            holder.tvYear.visibility = View.VISIBLE
        } else {
            holder.tvYear.visibility = View.GONE
        }

        // Watch progress indicator for items with a saved playback position
        val itemUniqueId = item.seriesId ?: item.streamId
        // seriesId is used before streamId as the key for the saved position, and items with
        // neither key show no progress bar.
        if (itemUniqueId != null) {
            val savedPos = PrefManager.getSavedPlaybackPosition(context, itemUniqueId)
            if (savedPos > 0L) {
                holder.pbWatchProgress.visibility = View.VISIBLE
                // Fixed progress value shown whenever any position was saved
                val progressPercent = 40
                holder.pbWatchProgress.progress = progressPercent
            } else {
                holder.pbWatchProgress.visibility = View.GONE
            }
        } else {
            holder.pbWatchProgress.visibility = View.GONE
        }

        // Load provider default cover art
        val defaultPoster = item.cover ?: item.streamIcon
        val placeholderDrawable = R.drawable.bg_card_movies

        val requestOptions = RequestOptions()
            .placeholder(placeholderDrawable)
            .error(placeholderDrawable)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .centerCrop()

        // Only absolute http or https URLs are handed to Glide; a null, empty or other value falls
        // through to the placeholder branch.
        if (!defaultPoster.isNullOrEmpty() && (defaultPoster.startsWith("http://") || defaultPoster.startsWith("https://"))) {
            Glide.with(context).load(defaultPoster).apply(requestOptions).into(holder.ivPoster)
        } else {
            // A load still pending for the holder's previous item would replace the placeholder.
            Glide.with(context).clear(holder.ivPoster)
            holder.ivPoster.setImageResource(placeholderDrawable)
        }

        // Asynchronously fetch real TMDB posters and ratings, in the screen's scope so that the
        // lookup ends with the screen
        holder.posterJob = (context as LifecycleOwner).lifecycleScope.launch {
            // Only the TmdbManager call runs on the IO dispatcher; the coroutine resumes on the
            // lifecycle scope's main dispatcher, so the view updates below run on the UI thread.
            val tmdbInfo = withContext(Dispatchers.IO) {
                TmdbManager.getMediaInfo(context, item.name, contentType == "series")
            }
            if (tmdbInfo != null) {
                // Use the TMDB poster if the provider gave none
                if (defaultPoster.isNullOrEmpty() && !tmdbInfo.posterUrl.isNullOrEmpty()) {
                    // The TMDB poster is loaded only when the provider value is null or empty, so
                    // a non-empty provider value that is not a web URL keeps the placeholder.
                    Glide.with(context)
                        .load(tmdbInfo.posterUrl)
                        .apply(requestOptions)
                        .into(holder.ivPoster)
                }
                // Update rating badge with actual TMDB rating
                if (!tmdbInfo.rating.isNullOrBlank()) {
                    // A null or blank rating leaves the badge hidden by the reset earlier in the
                    // bind, so a reused card never keeps the previous item's rating.
                    holder.tvRatingBadge.text = "⭐ ${tmdbInfo.rating}"
                    holder.tvRatingBadge.visibility = View.VISIBLE
                }
            }
        }

        // Click listener
        holder.cardPoster.setOnClickListener {
            // The listeners are replaced on every bind, so the captured item is the one the card
            // currently shows.
            onItemClick(item)
        }

        // D-Pad Focus listener
        holder.cardPoster.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                // Zoom the focused card and highlight its title in gold
                v.animate().scaleX(1.08f).scaleY(1.08f).translationZ(8f).setDuration(160).start()
                holder.tvTitle.setTextColor(Color.parseColor("#D4AF37"))
                // The focus callback fires on each gain of focus, after the zoom animation has
                // been started.
                onItemFocused(item)
            } else {
                // Losing focus undoes the scale, elevation and title colour set on focus.
                v.animate().scaleX(1f).scaleY(1f).translationZ(0f).setDuration(160).start()
                holder.tvTitle.setTextColor(Color.parseColor("#E2E8F0"))
            }
        }
    }

    override fun getItemCount(): Int = items.size

    fun updateData(newItems: List<StreamItem>) {
        items = newItems
        // Every visible card is rebound, and each rebind starts a new TMDB lookup for its item.
        notifyDataSetChanged()
    }
}
