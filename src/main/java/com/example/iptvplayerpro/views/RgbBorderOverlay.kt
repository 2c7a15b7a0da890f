/*
 * Draws a stroked rectangle inset by the system bars. Its paint carries a sweep gradient that
 * onDraw rotates each frame by the share of the period elapsed in uptime. The gradient is cached
 * in paint.shader. setStyle and onSizeChanged clear it, and the next onDraw rebuilds it around the
 * current centre. The speed only changes the period, which is read on the next frame.
 */
package com.example.iptvplayerpro.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.SweepGradient
import android.os.SystemClock
import android.view.View

/**
 * Animated coloured frame drawn over a whole screen. The indexes are those SettingsActivity stores:
 * style 0..5 (rainbow, neon, fire, ice, galaxy, royal), speed 0..4 (very slow to very fast),
 * thickness 0..2 (thin, medium, thick). The gradient turns once per period; each frame asks for the
 * next one, so the animation stops by itself while the view is hidden or detached.
 */
class RgbBorderOverlay(context: Context) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val rotation = Matrix()
    private val insets = Rect()
    private var colors = STYLES[0]
    private var periodMs = PERIODS_MS[2]

    init {
        // Neither clickable nor focusable, so touches and focus stay with the views beneath.
        isClickable = false
        isFocusable = false
        // Starts at index 1, the 4 dp stroke.
        setThickness(1)
    }

    /** Keeps the frame inside the system bars. */
    fun setInsets(left: Int, top: Int, right: Int, bottom: Int) {
        insets.set(left, top, right, bottom)
        invalidate()
    }

    fun setStyle(style: Int) {
        // An out-of-range style falls back to the first list. Clearing the shader makes the next
        // onDraw build one with the new colours.
        colors = STYLES.getOrElse(style) { STYLES[0] }
        paint.shader = null
        invalidate()
    }

    fun setSpeed(speed: Int) {
        // An unknown speed falls back to 5000 ms, while a new view starts at 3000 ms. No
        // invalidate is needed because the running animation reads the period on its next frame.
        periodMs = PERIODS_MS.getOrElse(speed) { PERIODS_MS[1] }
    }

    fun setThickness(thickness: Int) {
        // Converted from dp to pixels. Example: index 2 at density 2.0 gives 7 × 2 = 14 px.
        paint.strokeWidth = THICKNESS_DP.getOrElse(thickness) { THICKNESS_DP[1] } * resources.displayMetrics.density
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // The gradient is centred on the view, so it is rebuilt for the new size.
        paint.shader = null
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        // Built lazily here because the centre depends on the current size.
        val shader = paint.shader ?: SweepGradient(cx, cy, colors, null).also { paint.shader = it }
        // Example: with a 3000 ms period and uptime % 3000 = 750, the gradient turns 90°.
        rotation.setRotate(360f * (SystemClock.uptimeMillis() % periodMs) / periodMs, cx, cy)
        shader.setLocalMatrix(rotation)
        // The stroke is centred on the rectangle's edge, so moving in by half its width keeps it
        // all inside the insets.
        val half = paint.strokeWidth / 2
        canvas.drawRect(insets.left + half, insets.top + half,
            width - insets.right - half, height - insets.bottom - half, paint)
        postInvalidateOnAnimation()
    }

    private companion object {
        // Each list starts and ends on the same colour so the sweep has no seam.
        val STYLES = listOf(
            intArrayOf(Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED),
            intArrayOf(0xFFFF00FF.toInt(), 0xFF00FFFF.toInt(), 0xFF39FF14.toInt(), 0xFFFF00FF.toInt()),
            intArrayOf(0xFFFF0000.toInt(), 0xFFFF7F00.toInt(), 0xFFFFD700.toInt(), 0xFFFF7F00.toInt(), 0xFFFF0000.toInt()),
            intArrayOf(0xFFFFFFFF.toInt(), 0xFFA5F2F3.toInt(), 0xFF00BFFF.toInt(), 0xFF1E90FF.toInt(), 0xFFFFFFFF.toInt()),
            intArrayOf(0xFF2E0854.toInt(), 0xFF8A2BE2.toInt(), 0xFFFF00FF.toInt(), 0xFF00BFFF.toInt(), 0xFF2E0854.toInt()),
            intArrayOf(0xFF4169E1.toInt(), 0xFFFFD700.toInt(), 0xFF800080.toInt(), 0xFF4169E1.toInt())
        )
        val PERIODS_MS = longArrayOf(8000, 5000, 3000, 1800, 1000)
        val THICKNESS_DP = floatArrayOf(2f, 4f, 7f)
    }
}
