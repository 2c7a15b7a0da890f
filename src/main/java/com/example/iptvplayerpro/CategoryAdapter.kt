/*
 * Shows LiveCategory rows from item_category, each with its name and, when known and positive, a
 * locale-formatted channel count. Counts come from a separate map keyed by categoryId. Categories
 * and counts are replaced independently, and each replacement redraws every row. Tapping a row
 * passes its category to onClick.
 */
package com.example.iptvplayerpro

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.iptvplayerpro.models.LiveCategory
import java.text.NumberFormat

class CategoryAdapter(
    private var categories: List<LiveCategory>,
    private val onClick: (LiveCategory) -> Unit
) : RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {

    /**
     * A category that is missing from this map, or has a count of zero or less, gets its count
     * view hidden.
     */
    private var categoryCounts: Map<String, Int> = emptyMap()
    /**
     * Created once with the default locale; for example, 12345 formats as "12,345" in an English
     * locale.
     */
    private val numberFormat = NumberFormat.getIntegerInstance()

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvCategoryName: TextView = view.findViewById(R.id.tvCategoryName)
        val tvCategoryCount: TextView = view.findViewById(R.id.tvCategoryCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val category = categories[position]
        holder.tvCategoryName.text = category.categoryName

        val count = categoryCounts[category.categoryId]
        if (count != null && count > 0) {
            holder.tvCategoryCount.text = numberFormat.format(count)
            holder.tvCategoryCount.visibility = View.VISIBLE
        } else {
            holder.tvCategoryCount.visibility = View.GONE
        }

        // The listener is reassigned on each bind because recycled holders are reused for
        // different categories.
        holder.itemView.setOnClickListener { onClick(category) }
    }

    override fun getItemCount() = categories.size

    fun updateData(newCategories: List<LiveCategory>) {
        categories = newCategories
        notifyDataSetChanged()
    }

    fun updateCounts(counts: Map<String, Int>) {
        categoryCounts = counts
        notifyDataSetChanged()
    }
}
