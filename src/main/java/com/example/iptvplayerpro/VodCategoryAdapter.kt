/*
 * Binds LiveCategory items to RecyclerView rows and tracks a single selected category ID. Text
 * color shows state: gold for the selected row, slate for the others, and white while a row holds
 * focus. A click records the new selection, rebinds every row so the old row loses its highlight,
 * and then passes the category to the callback. updateCategories replaces the list and the
 * selection together.
 */
package com.example.iptvplayerpro

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.iptvplayerpro.models.LiveCategory

class VodCategoryAdapter(
    private var categories: List<LiveCategory>,
    private var selectedCategoryId: String,
    private val onCategoryClick: (LiveCategory) -> Unit
) : RecyclerView.Adapter<VodCategoryAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val flCategoryRoot: FrameLayout = view.findViewById(R.id.flCategoryRoot)
        val tvCategoryName: TextView = view.findViewById(R.id.tvCategoryName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_vod_category, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val category = categories[position]
        holder.tvCategoryName.text = category.categoryName

        // Selection is matched by categoryId rather than position, so it survives a list refresh
        // while the ID is still present; if no category matches, no row is highlighted.
        val isSelected = category.categoryId == selectedCategoryId
        holder.flCategoryRoot.isSelected = isSelected

        if (isSelected) {
            holder.tvCategoryName.setTextColor(Color.parseColor("#D4AF37")) // Gold
        } else {
            holder.tvCategoryName.setTextColor(Color.parseColor("#CBD5E1")) // Cool Slate
        }

        holder.flCategoryRoot.setOnClickListener {
            selectedCategoryId = category.categoryId
            // A full rebind is needed because the previously selected row must be recolored too;
            // the callback then runs with the adapter already showing the new selection.
            notifyDataSetChanged()
            onCategoryClick(category)
        }
        
        // Focus takes priority for color. On focus loss the row recomputes its color from
        // selectedCategoryId as it is at that moment, not as it was at bind time, so a selection
        // made since binding is respected.
        holder.flCategoryRoot.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                holder.tvCategoryName.setTextColor(Color.parseColor("#FFFFFF"))
            } else if (category.categoryId == selectedCategoryId) {
                holder.tvCategoryName.setTextColor(Color.parseColor("#D4AF37"))
            } else {
                holder.tvCategoryName.setTextColor(Color.parseColor("#CBD5E1"))
            }
        }
    }

    override fun getItemCount() = categories.size

    fun updateCategories(newCategories: List<LiveCategory>, currentSelected: String) {
        this.categories = newCategories
        this.selectedCategoryId = currentSelected
        notifyDataSetChanged()
    }
}
