/*
 * Shows season labels in a list with one row highlighted, and reports the chosen season through
 * onSeasonSelected. selectedPosition is the only state the rows share: a click changes it and
 * redraws just the old and new rows, while selectFirst resets it to 0 and redraws every row.
 * Labels that don't already start with "Saison" or "Season" get a "SAISON " prefix.
 */
package com.example.iptvplayerpro

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

class SeasonAdapter(
    var seasons: List<String>,
    private val onSeasonSelected: (String) -> Unit
) : RecyclerView.Adapter<SeasonAdapter.SeasonViewHolder>() {

    /**
     * Index into seasons. It starts at 0, so the first row is drawn as selected before any
     * callback has fired. Assigning a new seasons list does not reset it.
     */
    private var selectedPosition = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeasonViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_season, parent, false)
        return SeasonViewHolder(view)
    }

    override fun onBindViewHolder(holder: SeasonViewHolder, position: Int) {
        val seasonName = seasons[position]
        // For example, "2" becomes "SAISON 2" and "season 3" becomes "SEASON 3". The prefix check
        // ignores case.
        val displaySeasonName = if (seasonName.startsWith("Saison", ignoreCase = true) || seasonName.startsWith("Season", ignoreCase = true)) {
            seasonName.uppercase()
        } else {
            "SAISON $seasonName"
        }
        holder.tvSeasonName.text = displaySeasonName

        val isSelected = position == selectedPosition
        holder.itemView.isSelected = isSelected

        if (isSelected) {
            holder.tvSeasonName.setTextColor(Color.parseColor("#000000"))
            holder.container.setBackgroundResource(R.drawable.bg_btn_gold)
        } else {
            holder.tvSeasonName.setTextColor(Color.parseColor("#80FFFFFF"))
            holder.container.setBackgroundResource(R.drawable.selector_btn_outline)
        }
    }

    override fun getItemCount(): Int = seasons.size

    /**
     * Unlike a click, this calls onSeasonSelected even when row 0 is already selected. It does
     * nothing for an empty list.
     */
    fun selectFirst() {
        if (seasons.isNotEmpty()) {
            selectedPosition = 0
            notifyDataSetChanged()
            onSeasonSelected(seasons[0])
        }
    }

    inner class SeasonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvSeasonName: TextView = itemView.findViewById(R.id.tvSeasonName)
        val container: ConstraintLayout = itemView.findViewById(R.id.clSeasonContainer)

        init {
            itemView.setOnClickListener {
                val pos = adapterPosition
                // NO_POSITION guards clicks on rows being removed or rebound. Clicking the already
                // selected row is ignored, so the callback fires only when the selection changes.
                if (pos != RecyclerView.NO_POSITION && pos != selectedPosition) {
                    val oldSelected = selectedPosition
                    selectedPosition = pos
                    notifyItemChanged(oldSelected)
                    notifyItemChanged(selectedPosition)
                    onSeasonSelected(seasons[pos])
                }
            }

            // Gives a focused row a slight zoom, separate from the selection colours set in
            // onBindViewHolder.
            itemView.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    v.animate().scaleX(1.05f).scaleY(1.05f).setDuration(150).start()
                } else {
                    v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start()
                }
            }
        }
    }
}
