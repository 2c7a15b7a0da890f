/*
 * Binds EPG listings to item_epg cards in a RecyclerView, in one of two styles fixed at
 * construction: a compact "next up" list or a full list that highlights the program on air. Each
 * bind resolves start and end seconds through StreamRepository and decides whether the item is
 * airing from now_playing or the current clock. It then fills in time, title and description
 * before applying the style. Because holders are recycled, every branch resets the visibility and
 * colors of the views it touches. getCurrentProgramIndex uses the same airing test as the bind, so
 * a caller can scroll to the entry marked live.
 */
package com.example.iptvplayerpro

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.example.iptvplayerpro.models.EpgListing
import com.example.iptvplayerpro.utils.PrefManager
import com.example.iptvplayerpro.utils.StreamRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class EpgAdapter(
    private var epgList: List<EpgListing>,
    private val isCompactNextMode: Boolean = false
) : RecyclerView.Adapter<EpgAdapter.ViewHolder>() {

    /**
     * The card, indicator, badge and progress bar are looked up as nullable, so binding skips them
     * when the layout lacks them; the three TextViews are typed as non-null.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cvEpgItem: CardView? = view.findViewById(R.id.cvEpgItem)
        val vEpgActiveIndicator: View? = view.findViewById(R.id.vEpgActiveIndicator)
        val tvEpgStatusBadge: TextView? = view.findViewById(R.id.tvEpgStatusBadge)
        val tvEpgTime: TextView = view.findViewById(R.id.tvEpgTime)
        val tvEpgTitle: TextView = view.findViewById(R.id.tvEpgTitle)
        val pbItemEpgProgress: ProgressBar? = view.findViewById(R.id.pbItemEpgProgress)
        val tvEpgDescription: TextView = view.findViewById(R.id.tvEpgDescription)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_epg, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = epgList[position]

        // Horodatages epoch (secondes) resolus via StreamRepository ;
        // repli sur start/end (dates textuelles) s'ils sont absents.
        val nowSec = System.currentTimeMillis() / 1000L
        val (ts, te) = StreamRepository.resolveTimestamps(item)
        // The airing window is half-open: with ts=1000 and te=1600, a nowSec of 1599 counts as
        // airing but 1600 does not. now_playing == 1 marks the item as airing whatever the clock
        // says.
        val isCurrentlyAiring = item.now_playing == 1 || (ts > 0 && te > ts && nowSec in ts..(te - 1))

        // Epoch formatting needs both bounds to be positive; if either is missing, the textual
        // start and end strings are formatted instead.
        val timeStr = if (ts > 0 && te > 0) {
            "${formatEpoch(ts)} — ${formatEpoch(te)}"
        } else {
            "${formatTime(item.start)} — ${formatTime(item.end)}"
        }
        holder.tvEpgTime.text = timeStr

        // Titre decode avec repli si vide.
        val title = StreamRepository.decodeEpgText(item.title)
        holder.tvEpgTitle.text = if (title.isNotEmpty()) title else "Programme TV"

        // Description decodee, masquee si vide.
        val description = StreamRepository.decodeEpgText(item.description)
        // Visibility is set in both branches because a recycled holder may still carry the
        // previous item's state.
        if (description.isNotEmpty()) {
            holder.tvEpgDescription.visibility = View.VISIBLE
            holder.tvEpgDescription.text = description
        } else {
            holder.tvEpgDescription.visibility = View.GONE
        }

        // Compact mode returns before the airing or upcoming styling, so it must hide the
        // indicator, progress and description itself, overriding the description visibility set
        // just above.
        if (isCompactNextMode) {
            // PREMIUM COMPACT NEXT MODE
            holder.cvEpgItem?.setCardBackgroundColor(Color.parseColor("#0D131F"))
            holder.cvEpgItem?.cardElevation = 0f
            holder.vEpgActiveIndicator?.visibility = View.GONE
            holder.pbItemEpgProgress?.visibility = View.GONE
            holder.tvEpgDescription.visibility = View.GONE
            
            // Show "À SUIVRE" badge on the first compact item
            holder.tvEpgStatusBadge?.visibility = if (position == 0) View.VISIBLE else View.GONE
            // The label and color are set even while hidden, so whichever recycled holder lands at
            // position 0 shows the right badge.
            holder.tvEpgStatusBadge?.text = "À SUIVRE"
            holder.tvEpgStatusBadge?.setTextColor(Color.parseColor("#CBD5E1"))
            
            // Text sizes are only changed here; since the mode is fixed per adapter, normal-mode
            // holders keep the sizes from the layout.
            holder.tvEpgTime.textSize = 12f
            holder.tvEpgTime.setTextColor(Color.parseColor("#D4AF37"))
            holder.tvEpgTitle.textSize = 12.5f
            holder.tvEpgTitle.setTextColor(Color.parseColor("#E2E8F0"))
            return
        }

        // NORMAL PREMIUM MODE
        if (isCurrentlyAiring) {
            // LIVE PROGRAM HIGHLIGHTED
            holder.cvEpgItem?.setCardBackgroundColor(Color.parseColor("#1C2539"))
            holder.vEpgActiveIndicator?.visibility = View.VISIBLE
            holder.tvEpgStatusBadge?.visibility = View.VISIBLE
            holder.tvEpgStatusBadge?.text = "● EN DIRECT"
            holder.tvEpgStatusBadge?.setTextColor(Color.parseColor("#FFD700"))
            holder.tvEpgTitle.setTextColor(Color.parseColor("#FFD700"))
            holder.tvEpgTime.setTextColor(Color.parseColor("#FDE68A"))

            if (te > ts) {
                // Progress is the elapsed share of the window as a percent: ts=1000, te=1600 and
                // nowSec=1300 give 300/600*100 = 50. When an item is airing only because of
                // now_playing, nowSec can lie outside the window, so the value is clamped:
                // nowSec=1700 gives 116, shown as 100.
                val progressFloat = ((nowSec - ts).toFloat() / (te - ts).toFloat()) * 100f
                val progress = progressFloat.toInt().coerceIn(0, 100)
                holder.pbItemEpgProgress?.visibility = View.VISIBLE
                holder.pbItemEpgProgress?.progress = progress
            } else {
                holder.pbItemEpgProgress?.visibility = View.GONE
            }
        } else {
            // UPCOMING OR PAST PROGRAM
            holder.cvEpgItem?.setCardBackgroundColor(Color.parseColor("#111723"))
            holder.vEpgActiveIndicator?.visibility = View.GONE
            
            // An unresolved ts of 0 is never in the future, so such past-or-unknown items get no
            // badge.
            val isFuture = ts > nowSec
            if (isFuture) {
                holder.tvEpgStatusBadge?.visibility = View.VISIBLE
                holder.tvEpgStatusBadge?.text = "À SUIVRE"
                holder.tvEpgStatusBadge?.setTextColor(Color.parseColor("#94A3B8"))
            } else {
                holder.tvEpgStatusBadge?.visibility = View.GONE
            }
            
            holder.tvEpgTitle.setTextColor(Color.parseColor("#F8FAFC"))
            holder.tvEpgTime.setTextColor(Color.parseColor("#E2C785"))
            holder.pbItemEpgProgress?.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int = epgList.size

    fun updateData(newList: List<EpgListing>) {
        // Replaces the reference and redraws every row, with no per-item diffing.
        epgList = newList
        notifyDataSetChanged()
    }

    // Index du programme en cours, 0 si aucun
    fun getCurrentProgramIndex(): Int {
        // Returns the first matching item in list order. It also returns 0 for an empty list or
        // when nothing is airing, so a caller cannot tell those cases from the first item being
        // live.
        val nowSec = System.currentTimeMillis() / 1000L
        epgList.forEachIndexed { index, item ->
            val (ts, te) = StreamRepository.resolveTimestamps(item)
            val isCurrentlyAiring = item.now_playing == 1 || (ts > 0 && te > ts && nowSec in ts..(te - 1))
            if (isCurrentlyAiring) {
                return index
            }
        }
        return 0
    }

    // Formatte un instant epoch (secondes) en 24 h ou 12 h selon le reglage utilisateur
    private fun formatEpoch(sec: Long): String {
        // The preference is read on every call, so a change appears at the next bind.
        val pattern = if (PrefManager.use24HourFormat) "HH:mm" else "hh:mm a"
        // Seconds are multiplied by 1000 because Date takes milliseconds; output uses the device's
        // default time zone and locale.
        return SimpleDateFormat(pattern, Locale.getDefault())
            .format(Date(sec * 1000L))
    }

    private fun formatTime(timeStr: String?): String {
        // Null or empty input gives an empty string, and text that does not match the yyyy-MM-dd
        // HH:mm:ss pattern is shown as given rather than dropped.
        if (timeStr.isNullOrEmpty()) return ""
        return try {
            val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            val date = inputFormat.parse(timeStr) ?: return timeStr

            val pattern = if (PrefManager.use24HourFormat) "HH:mm" else "hh:mm a"
            val outputFormat = SimpleDateFormat(pattern, Locale.getDefault())
            outputFormat.format(date)
        } catch (e: Exception) {
            timeStr
        }
    }
}
