/*
 * Shows one row per category, each with a title, a "see all" button and a horizontal two-row grid
 * of up to 30 streams. Binding a row either reuses streams cached in categoryStreamsMap or
 * launches a coroutine that fetches them through StreamRepository, then caches them and fills the
 * grid on the main thread. The row's itemView tag carries the bound category id, so a fetch that
 * finishes after the row was reused only fills the cache. The updates replace categories or counts
 * wholesale and rebind every row.
 */
package com.example.iptvplayerpro

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.iptvplayerpro.models.LiveCategory
import com.example.iptvplayerpro.models.StreamItem
import com.example.iptvplayerpro.utils.PrefManager
import com.example.iptvplayerpro.utils.StreamRepository
import java.text.NumberFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VodSectionAdapter(
    private var categories: List<LiveCategory>,
    val contentType: String,
    private val lifecycleOwner: LifecycleOwner,
    private val onMovieClick: (StreamItem, LiveCategory) -> Unit,
    private val onSeeAllClick: (LiveCategory) -> Unit
) : RecyclerView.Adapter<VodSectionAdapter.ViewHolder>() {

    // We use a map to keep track of the first 30 streams for each category
    val categoryStreamsMap = mutableMapOf<String, List<StreamItem>>()
    
    // Metadata counts
    private var categoryCounts = mapOf<String, Int>()

    // Number formatter for large numbers (e.g. 1,360,768)
    private val numberFormat = NumberFormat.getIntegerInstance()

    /**
     * Resolves the row's views once per holder; each id must exist in item_vod_category_section,
     * or the non-null property initialisation fails when the holder is created.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvSectionTitle: TextView = view.findViewById(R.id.tvSectionTitle)
        val btnSeeAll: TextView = view.findViewById(R.id.btnSeeAll)
        val rvCategoryMovies: RecyclerView = view.findViewById(R.id.rvCategoryMovies)
        val pbSectionLoading: ProgressBar = view.findViewById(R.id.pbSectionLoading)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_vod_category_section, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val category = categories[position]
        val categoryId = category.categoryId
        val context = holder.itemView.context
        // Tells a late fetch which category this reused row now shows.
        holder.itemView.tag = categoryId

        // A category missing from the counts map, or with a count of zero or less, shows its bare
        // name and a plain "see all" label.
        val countValue = categoryCounts[categoryId]
        if (countValue != null && countValue > 0) {
            val formattedCount = numberFormat.format(countValue)
            holder.tvSectionTitle.text = "${category.categoryName} ($formattedCount)"
            holder.btnSeeAll.text = "${context.getString(R.string.see_all)} ($formattedCount)"
        } else {
            holder.tvSectionTitle.text = category.categoryName
            holder.btnSeeAll.text = context.getString(R.string.see_all)
        }
        
        // The listener is set again on every bind, so a reused row reports the category it
        // currently shows.
        holder.btnSeeAll.setOnClickListener {
            onSeeAllClick(category)
        }

        // Configure horizontal inner RecyclerView
        holder.rvCategoryMovies.layoutManager =
            GridLayoutManager(context, 2, GridLayoutManager.HORIZONTAL, false)

        // Any cached entry, even an empty list, skips the fetch, since the check is only for a
        // missing key.
        val preLoaded = categoryStreamsMap[categoryId]
        if (preLoaded != null) {
            // Already loaded
            holder.pbSectionLoading.visibility = View.GONE
            holder.rvCategoryMovies.visibility = View.VISIBLE
            // The click callback also receives the row's category, so the caller knows which
            // section the stream came from.
            holder.rvCategoryMovies.adapter = MovieCompactAdapter(preLoaded, contentType) { item ->
                onMovieClick(item, category)
            }
        } else {
            // Trigger background load
            holder.pbSectionLoading.visibility = View.VISIBLE
            holder.rvCategoryMovies.visibility = View.GONE

            // Runs in the lifecycle owner's scope, so the fetch is cancelled when that lifecycle
            // is destroyed.
            lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                // take(30) keeps at most the first 30 streams; a shorter result is cached as is.
                val streams = StreamRepository.getStreams(
                    context,
                    contentType,
                    categoryId,
                    PrefManager.serverUrl,
                    PrefManager.username,
                    PrefManager.password
                ).take(30)

                // The cache write and all view changes happen on the main thread, so the map is
                // only mutated there. The row is left alone once it shows another category.
                withContext(Dispatchers.Main) {
                    // Cached even when the row has moved on, so the next bind of this category
                    // uses it without fetching.
                    categoryStreamsMap[categoryId] = streams
                    // Example: a row bound to category "5" is reused for "9" before the "5" fetch
                    // returns; the tag is now "9", so the "5" streams are cached but not shown.
                    if (holder.itemView.tag != categoryId) return@withContext
                    holder.pbSectionLoading.visibility = View.GONE
                    holder.rvCategoryMovies.visibility = View.VISIBLE
                    holder.rvCategoryMovies.adapter = MovieCompactAdapter(streams, contentType) { item ->
                        onMovieClick(item, category)
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int = categories.size

    /**
     * Cached streams are keyed by category id, so they survive a new category list.
     */
    fun updateCategories(newCategories: List<LiveCategory>) {
        categories = newCategories
        notifyDataSetChanged()
    }

    /**
     * Replaces all counts; a category absent from the new map loses its count on the next bind.
     */
    fun updateCategoryCounts(counts: Map<String, Int>) {
        categoryCounts = counts
        notifyDataSetChanged()
    }
}
