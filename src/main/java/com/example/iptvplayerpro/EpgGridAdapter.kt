/*
 * Binds EPG listings to clickable, focusable grid rows that show a start–stop range, title and
 * optional description. A row is marked as current when the adapter's creation time falls inside
 * its start and stop seconds, which tints the title and shows an indicator. Tapping a row passes
 * its listing to the caller's onItemClick callback.
 */
package com.example.iptvplayerpro

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.iptvplayerpro.models.EpgListing
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class EpgGridAdapter(
    private var listings: List<EpgListing>,
    private val onItemClick: (EpgListing) -> Unit
) : RecyclerView.Adapter<EpgGridAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvEpgTime: TextView = view.findViewById(R.id.tvEpgGridTime)
        val tvEpgTitle: TextView = view.findViewById(R.id.tvEpgGridTitle)
        val tvEpgDesc: TextView = view.findViewById(R.id.tvEpgGridDesc)
        val vNowIndicator: View = view.findViewById(R.id.vEpgNowIndicator)
    }

    /**
     * Captured once at construction and not refreshed by updateData, so the current-program
     * marking reflects when this adapter was created.
     */
    private val now = System.currentTimeMillis() / 1000

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_epg_grid, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val listing = listings[position]
        
        // Horodatages epoch (secondes), 0 si absents
        val ts = listing.startTimestamp ?: 0L
        val te = listing.stopTimestamp ?: 0L

        // Always uses a 24-hour pattern; a missing or zero timestamp shows as --:-- rather than
        // the epoch origin.
        val dateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        val startStr = if (ts > 0) dateFormat.format(Date(ts * 1000)) else "--:--"
        val stopStr = if (te > 0) dateFormat.format(Date(te * 1000)) else "--:--"

        holder.tvEpgTime.text = "$startStr – $stopStr"
        holder.tvEpgTitle.text = listing.title ?: "Programme inconnu"
        holder.tvEpgDesc.text = listing.description?.takeIf { it.isNotBlank() } ?: ""
        // A null or blank description hides the view, so rows without one take less space.
        holder.tvEpgDesc.visibility = if (listing.description.isNullOrBlank()) View.GONE else View.VISIBLE

        // Both bounds are inclusive, so a listing ending exactly at now and one starting at now
        // can both be marked.
        val isNow = ts <= now && now <= te
        holder.vNowIndicator.visibility = if (isNow) View.VISIBLE else View.INVISIBLE
        holder.tvEpgTitle.setTextColor(
            if (isNow) holder.itemView.context.getColor(R.color.accent_primary)
            else holder.itemView.context.getColor(R.color.text_primary)
        )

        // The listener is reassigned on every bind, so a recycled row reports the listing it
        // currently shows.
        holder.itemView.setOnClickListener { onItemClick(listing) }
        holder.itemView.isFocusable = true
    }

    override fun getItemCount(): Int = listings.size

    fun updateData(newListings: List<EpgListing>) {
        this.listings = newListings
        notifyDataSetChanged()
    }
}
