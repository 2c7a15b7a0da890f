/*
 * Gson model for one panel category, with the snake_case JSON keys mapped to camelCase fields.
 */
package com.example.iptvplayerpro.models

import com.google.gson.annotations.SerializedName

data class LiveCategory(
    @SerializedName("category_id") val categoryId: String,
    @SerializedName("category_name") val categoryName: String,
    @SerializedName("parent_id") val parentId: Int
)
