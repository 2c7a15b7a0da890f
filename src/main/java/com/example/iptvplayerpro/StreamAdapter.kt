/*
 * Binds a list of stream items to RecyclerView cards for live channels, movies or series. Each
 * card shows the name, an optional channel number, the current EPG programme with a progress bar,
 * an icon or TMDB poster, and a playing highlight. A row's identity is its seriesId, falling back
 * to streamId, and that key drives diffing, the highlight, favourites and position lookups.
 * Binding uses cached EPG first, otherwise a delayed fetch on a one-at-a-time IO dispatcher whose
 * result is checked against a view tag before display. Each holder keeps its EPG and poster jobs
 * so that rebinding or recycling the row can cancel them.
 */
package com.example.iptvplayerpro

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.iptvplayerpro.models.EpgListing
import com.example.iptvplayerpro.models.StreamItem
import com.example.iptvplayerpro.utils.FavoritesManager
import com.example.iptvplayerpro.utils.StreamRepository
import com.example.iptvplayerpro.utils.TmdbManager

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The list is replaced only through updateData, and onClick receives the item of the tapped card.
 */
class StreamAdapter(
    private var streams: List<StreamItem>,
    private val onClick: (StreamItem) -> Unit
) : RecyclerView.Adapter<StreamAdapter.ViewHolder>() {

    /**
     * Key (seriesId or streamId) of the row drawn as playing; null means no row is highlighted.
     */
    private var currentStreamId: Int? = null
    /**
     * Compared only against "live", "vod" and "series"; any other value shows no channel number,
     * no EPG and takes the plain icon path.
     */
    var contentType: String = "" // "live", "vod" ou "series"
    
    // Autorise le chargement de l'EPG en arrière-plan
    var allowBackgroundEpgFetch: Boolean = true
    /**
     * limitedParallelism(1) runs EPG fetches one after another on the IO pool, so fast scrolling
     * queues them instead of running many at once.
     */
    private val epgFetchDispatcher: CoroutineDispatcher = Dispatchers.IO.limitedParallelism(1)

    // Annule le chargement EPG en cours quand la vue est recyclée
    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        // Cancelling here stops work that would otherwise write into a view now reused for another
        // row; the tag check in onBindViewHolder covers a job already past its last suspension
        // point.
        holder.epgJob?.cancel()
        holder.epgJob = null
        holder.posterJob?.cancel()
        holder.posterJob = null
    }

    /**
     * Lets DiffUtil compare the previous and next lists in updateData.
     */
    private class StreamDiffCallback(
        private val old: List<StreamItem>,
        private val new: List<StreamItem>
    ) : DiffUtil.Callback() {
        override fun getOldListSize() = old.size
        override fun getNewListSize() = new.size
        /**
         * Rows match on seriesId, else streamId, so two items whose ids are both null count as the
         * same item.
         */
        override fun areItemsTheSame(o: Int, n: Int) = (old[o].seriesId ?: old[o].streamId) == (new[n].seriesId ?: new[n].streamId)
        /**
         * Only the name is compared, so a change to any other field under the same key does not
         * trigger a rebind through updateData.
         */
        override fun areContentsTheSame(o: Int, n: Int) = old[o].name == new[n].name
    }

    /**
     * The nullable views may be absent from the layout, and every use goes through ?. for that
     * reason.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cardRoot: CardView = view.findViewById(R.id.cardRoot)
        val flStreamContainer: View? = view.findViewById(R.id.flStreamContainer)
        val tvStreamName: TextView = view.findViewById(R.id.tvStreamName)
        val ivStreamIcon: ImageView = view.findViewById(R.id.ivStreamIcon)
        val vNowPlaying: View? = view.findViewById(R.id.vViewNowPlaying)
        val tvChannelNumber: TextView? = view.findViewById(R.id.tvChannelNumber)
        val tvCurrentProgram: TextView? = view.findViewById(R.id.tvCurrentProgram)
        val pbStreamEpgProgress: ProgressBar? = view.findViewById(R.id.pbStreamEpgProgress)
        var epgJob: Job? = null
        var posterJob: Job? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_stream, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val stream = streams[position]
        // A series item with seriesId 12 and streamId 40 is highlighted only when currentStreamId
        // is 12.
        val streamKey = stream.seriesId ?: stream.streamId
        val isPlaying = streamKey != null && streamKey == currentStreamId

        holder.tvStreamName.text = stream.name

        // Numéro de chaîne pour les chaînes live
        holder.tvChannelNumber?.let { tv ->
            if (contentType == "live") {
                // Falls back from the item's own number to the repository's number for the
                // streamId, then to the category offset plus position, then to position + 1; an
                // offset of 100 at position 3 gives 103, and no offset gives 4.
                val num = stream.globalChannelNumber
                    ?: StreamRepository.getGlobalChannelNumber(stream.streamId)
                    ?: (StreamRepository.getCategoryOffset(stream.categoryId)?.plus(position) ?: (position + 1))
                tv.text = num.toString()
                tv.visibility = View.VISIBLE
            } else {
                tv.visibility = View.GONE
            }
        }

        // ── Cache rapide pour l'EPG ─────────────────────────────────────────
        holder.epgJob?.cancel()
        holder.posterJob?.cancel()
        holder.tvCurrentProgram?.let { tvProg ->
            val pbProg = holder.pbStreamEpgProgress
            if (contentType == "live" && stream.streamId != null) {
                val sId = stream.streamId
                tvProg.tag = sId // On stocke l'ID dans le tag pour valider le bind asynchrone
                val cached = StreamRepository.getCachedEpg(sId)
                
                if (cached != null) {
                    bindCurrentProgramText(holder.tvStreamName, tvProg, pbProg, stream.name, cached)
                } else {
                    if (allowBackgroundEpgFetch) {
                        // Masquer au début, puis charger en arrière-plan
                        tvProg.visibility = View.GONE
                        pbProg?.visibility = View.GONE
                        val appContext = holder.itemView.context.applicationContext
                        // This scope is not tied to any screen, so only the next bind or
                        // onViewRecycled cancels the job through holder.epgJob.
                        holder.epgJob = CoroutineScope(epgFetchDispatcher).launch {
                            // Court délai avant de charger l'EPG
                            delay(350)
                            val fetched = StreamRepository.getShortEpgForStream(appContext, sId, 6)
                            // An empty result leaves the programme line and progress bar hidden.
                            if (fetched.isNotEmpty()) {
                                withContext(Dispatchers.Main) {
                                    // On vérifie via le tag qu'on est toujours sur la même ligne
                                    if (tvProg.tag == sId) {
                                        bindCurrentProgramText(holder.tvStreamName, tvProg, pbProg, stream.name, fetched)
                                    }
                                }
                            }
                        }
                    } else {
                        // Pas de chargement en arrière-plan : texte masqué
                        tvProg.visibility = View.GONE
                        pbProg?.visibility = View.GONE
                    }
                }
            } else {
                tvProg.visibility = View.GONE
                pbProg?.visibility = View.GONE
            }
        }

        // ── Mise en évidence de la chaîne en cours de lecture ──
        if (isPlaying) {
            holder.vNowPlaying?.visibility = View.VISIBLE
            holder.tvStreamName.setTextColor(Color.parseColor("#60A5FA")) // Bleu clair elegant
        } else {
            holder.vNowPlaying?.visibility = View.GONE
            holder.tvStreamName.setTextColor(Color.parseColor("#F1F5F9")) // Blanc par défaut
        }

        // Icône et poster image
        val iconUrl = stream.streamIcon ?: stream.cover
        val isMovieOrSerie = contentType == "vod" || contentType == "series"
        
        // The same options serve the icon and the poster, with both the original and the
        // transformed images kept in the disk cache.
        val requestOptions = RequestOptions()
            .placeholder(android.R.color.transparent)
            .error(android.R.color.transparent)
            .diskCacheStrategy(DiskCacheStrategy.ALL)

        if (isMovieOrSerie) {
            // Icône d'abord, puis remplacée par l'affiche TMDB chargée en arrière-plan
            Glide.with(holder.itemView.context)
                .load(if (iconUrl.isNullOrEmpty()) null else iconUrl)
                .apply(requestOptions)
                .into(holder.ivStreamIcon)

            val context = holder.itemView.context
            // Once resolved, the TMDB poster replaces the provider icon with a crossfade. The
            // lookup belongs to this row and screen: a rebind, a recycle or the screen's end
            // cancels it.
            holder.posterJob = (context as LifecycleOwner).lifecycleScope.launch(Dispatchers.IO) {
                // The lookup uses the displayed name and a flag for whether the item is a series.
                val posterUrl = TmdbManager.getPosterUrl(context, stream.name, contentType == "series")
                if (!posterUrl.isNullOrEmpty()) {
                    withContext(Dispatchers.Main) {
                        Glide.with(context)
                            .load(posterUrl)
                            .apply(requestOptions)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(holder.ivStreamIcon)
                    }
                }
            }
        } else {
            Glide.with(holder.itemView.context)
                .load(if (iconUrl.isNullOrEmpty()) null else iconUrl)
                .apply(requestOptions)
                .into(holder.ivStreamIcon)
        }

        // The listener captures this bind's item, so a recycled card reports the item it currently
        // shows.
        holder.cardRoot.setOnClickListener { onClick(stream) }

        // Long clic = Toggle Favoris
        holder.cardRoot.setOnLongClickListener {
            val context = holder.itemView.context
            // Membership is checked and removed by the seriesId-or-streamId key, but the whole
            // item is stored when adding.
            if (FavoritesManager.isFavorite(streamKey)) {
                FavoritesManager.removeFavorite(streamKey)
                Toast.makeText(context, "🗑️ Retiré des favoris", Toast.LENGTH_SHORT).show()
            } else {
                FavoritesManager.addFavorite(stream)
                Toast.makeText(context, "⭐ Ajouté aux favoris !", Toast.LENGTH_SHORT).show()
            }
            true
        }
    }

    override fun getItemCount() = streams.size

    fun updateData(newStreams: List<StreamItem>) {
        // The diff is taken against the old list before the swap, and dispatched after it so
        // rebinding rows read the new list.
        val diff = DiffUtil.calculateDiff(StreamDiffCallback(streams, newStreams))
        streams = newStreams
        diff.dispatchUpdatesTo(this)
    }

    fun setCurrentStream(streamId: Int?) {
        // Skipping an unchanged id avoids rebinding two rows for nothing.
        if (currentStreamId == streamId) return
        val oldId = currentStreamId
        currentStreamId = streamId
        var oldPos = -1
        var newPos = -1
        if (oldId != null) {
            // Both the old and the new rows are rebound so the highlight moves; an id absent from
            // the current list notifies nothing.
            oldPos = streams.indexOfFirst { (it.seriesId ?: it.streamId) == oldId }
            if (oldPos >= 0) notifyItemChanged(oldPos)
        }
        if (streamId != null) {
            newPos = streams.indexOfFirst { (it.seriesId ?: it.streamId) == streamId }
            if (newPos >= 0) notifyItemChanged(newPos)
        }
    }

    /**
     * Gives -1 when nothing is playing or the playing key is not in the current list.
     */
    fun getCurrentStreamPosition(): Int {
        val id = currentStreamId ?: return -1
        return streams.indexOfFirst { (it.seriesId ?: it.streamId) == id }
    }

    /**
     * Rebinding the row makes onBindViewHolder read the EPG cache again, and the given id is
     * matched against seriesId-or-streamId like other lookups.
     */
    fun refreshChannelEpg(streamId: Int) {
        val pos = streams.indexOfFirst { (it.seriesId ?: it.streamId) == streamId }
        if (pos >= 0) notifyItemChanged(pos)
    }

    /**
     * Fills the programme line and progress bar from the listing the repository picks as current,
     * or hides both.
     */
    private fun bindCurrentProgramText(
        tvChannel: TextView,
        tvProg: TextView,
        pbProg: ProgressBar?,
        channelName: String,
        listings: List<EpgListing>
    ) {
        tvChannel.text = channelName
        val currentListing = StreamRepository.findCurrentEpgListing(listings)
        val title = StreamRepository.decodeEpgText(currentListing?.title)
        if (title.isNotBlank()) {
            // Timestamps are in seconds, hence the * 1000 for Date, and a missing listing yields 0
            // to 0, which drops the time range.
            val times = if (currentListing != null) StreamRepository.resolveTimestamps(currentListing) else (0L to 0L)
            val start = times.first
            val end = times.second
            val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
            // A start of 20:00 and an end of 21:30 give "20:00 - 21:30 • Title", while a start
            // with no valid end gives "20:00 • Title".
            val timeRange = if (start > 0 && end > start) {
                val s = sdf.format(Date(start * 1000))
                val e = sdf.format(Date(end * 1000))
                "$s - $e • "
            } else if (start > 0) {
                val s = sdf.format(Date(start * 1000))
                "$s • "
            } else ""
            
            tvProg.text = timeRange + title
            tvProg.visibility = View.VISIBLE
            
            // Afficher la progression du programme en cours
            val now = System.currentTimeMillis() / 1000
            if (start > 0 && end > start) {
                // Start 1000, end 4600 and now 2800 give 1800 / 3600 * 100 = 50; before the start
                // the value is negative and is raised to 2, and after the end it is capped at 100.
                val progress = (((now - start).toFloat() / (end - start).toFloat()) * 100f).toInt()
                pbProg?.progress = progress.coerceIn(2, 100)
                pbProg?.visibility = View.VISIBLE
            } else {
                pbProg?.visibility = View.GONE
            }
        } else {
            // A blank decoded title hides the line and bar even when a listing was found.
            tvProg.visibility = View.GONE
            pbProg?.visibility = View.GONE
        }
    }
}
