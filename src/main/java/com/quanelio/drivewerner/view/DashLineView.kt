/*
 * Draws a horizontal row of small gray dots through the vertical middle of the view, rebuilding
 * the line from the current width and height on each draw.
 */
package com.quanelio.drivewerner.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathDashPathEffect
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.quanelio.drivewerner.R

/**
 * View that inserts a dotted line across the screen
 */
class DashLineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val line: Path = Path()
    private val dottedPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        setLayerType(LAYER_TYPE_SOFTWARE, null)

        val mShapePath = Path()
        mShapePath.addCircle(0f, 0f, 3f, Path.Direction.CW)

        dottedPaint.color = ContextCompat.getColor(context, R.color.gray)
        dottedPaint.strokeWidth = 3f
        // Stamps a circle of radius 3 every 15 pixels, starting 1.5 pixels along the path, so a
        // 300-pixel-wide view shows about 20 dots.
        dottedPaint.pathEffect = PathDashPathEffect(mShapePath, 15f, 1.5f, PathDashPathEffect.Style.ROTATE)
    }

    override fun onDraw(canvas: Canvas) {
        val centerY = height / 2f
        // The path is reused, so clearing it keeps the last frame's segment from adding up.
        line.reset()
        line.moveTo(0f, centerY)
        line.lineTo(width.toFloat(), centerY)
        canvas.drawPath(line, dottedPaint)
    }
}
