/*
 * Draws a full grey circle with a colored arc over it that covers the progress share. Setting
 * progress clamps the value and triggers a redraw. Both paints use the same density-scaled stroke
 * width, so the arc lies exactly on the track.
 */
package com.quanelio.drivewerner.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A ring that fills clockwise from the top with [progress] percent (0-100) over a light track.
 */
class StatsProgressRing : View {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    var progress: Int = 0
        set(value) {
            // Out-of-range values are clamped: 130 becomes 100 and -5 becomes 0. invalidate()
            // schedules onDraw so the new value appears.
            field = value.coerceIn(0, 100)
            invalidate()
        }

    /**
     * 12 dp converted to pixels, e.g. 36 px on a density-3 screen.
     */
    private val strokeWidthPx = 12f * resources.displayMetrics.density
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = strokeWidthPx
        color = Color.LTGRAY
    }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = strokeWidthPx
        strokeCap = Paint.Cap.ROUND
        color = Color.rgb(0xF2, 0xA9, 0x00)
    }
    private val oval = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A stroke is centred on the oval's edge, so insetting by half its width keeps the whole
        // ring inside the padding.
        val inset = strokeWidthPx / 2
        oval.set(paddingLeft + inset, paddingTop + inset,
            width - paddingRight - inset, height - paddingBottom - inset)
        canvas.drawArc(oval, 0f, 360f, false, trackPaint)
        // -90 degrees starts the arc at 12 o'clock, and the sweep is 360 × progress / 100. For
        // example, 25 gives 90 degrees, ending at 3 o'clock.
        canvas.drawArc(oval, -90f, 360f * progress / 100f, false, progressPaint)
    }
}
