/*
 * Shows the given weather text in the main screen's weather view and makes that view visible.
 */
package com.example.iptvplayerpro

import android.view.View
import android.widget.TextView

internal fun MainActivity.showWeather(display: String) {
    val tvMainWeather = findViewById<TextView>(R.id.tvMainWeather)
    // Does nothing when the current layout has no tvMainWeather view.
    tvMainWeather?.text = display
    tvMainWeather?.visibility = View.VISIBLE
}
