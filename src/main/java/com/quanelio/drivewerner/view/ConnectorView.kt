/*
 * Shows one connector node: a top line, a bottom line and a two-tone center circle, all inflated
 * from cv_connector_view. Callers choose a position and a type through setConnector. That call
 * hides line ends, colors the lines green or gray, and builds a fresh layered drawable for the
 * center.
 */
package com.quanelio.drivewerner.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.quanelio.drivewerner.R

class ConnectorView @JvmOverloads constructor(
    context:    Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attributeSet, defStyleAttr) {

    /**
     * TOP hides the top line, BOTTOM hides the bottom line, TOP_AND_BOTTOM hides both and MIDDLE
     * keeps both.
     */
    enum class ConnectorPosition {
        TOP, MIDDLE, BOTTOM, TOP_AND_BOTTOM
    }

    /**
     * ACTIVE makes both halves green and ACTIVE_INACTIVE only the top half; INACTIVE is all gray;
     * WARNING keeps the lines gray but shows a yellow circle and its icon.
     */
    enum class ConnectorType {
        ACTIVE_INACTIVE, ACTIVE, INACTIVE, WARNING
    }

    /**
     * Takes color resource ids, not color ints; mutate() gives this view its own layer state, so
     * recoloring doesn't change other users of connector_circle.
     */
    private fun getConnectorDrawable(topColor: Int, bottomColor: Int): Drawable {
        val connectorDrawable = ContextCompat.getDrawable(context, R.drawable.connector_circle)?.mutate() as LayerDrawable

        val circleTopLayer = connectorDrawable.findDrawableByLayerId(R.id.connector_circle_top_layer) as GradientDrawable
        circleTopLayer.setColor(ContextCompat.getColor(context, topColor))

        val circleBottomLayer = connectorDrawable.findDrawableByLayerId(R.id.connector_circle_bottom_layer) as GradientDrawable
        circleBottomLayer.setColor(ContextCompat.getColor(context, bottomColor))

        // The swap applies only to the icon layers: a green_500 half keeps green_500 on its circle
        // layer, but its icon layer uses green_700.
        val bottomColor = if (bottomColor == R.color.green_500)
            R.color.green_700
        else
            bottomColor
        val topColor = if (topColor == R.color.green_500)
            R.color.green_700
        else
            topColor

        val icLeftLayer = connectorDrawable.findDrawableByLayerId(R.id.connector_ic_left_layer) as GradientDrawable
        icLeftLayer.setColor(ContextCompat.getColor(context, topColor))

        val icRightLayer = connectorDrawable.findDrawableByLayerId(R.id.connector_ic_right_layer) as GradientDrawable
        icRightLayer.setColor(ContextCompat.getColor(context, bottomColor))

        return connectorDrawable
    }

    /**
     * Set the connector base on the parameters.
     */
    fun setConnector(connectorPosition: ConnectorPosition, connectorType: ConnectorType) {

        // Example: ACTIVE_INACTIVE gives a green_700 top and a gray_300 bottom, so the top line
        // and top half are green and the bottom ones gray.
        val topColor =  if (connectorType == ConnectorType.ACTIVE || connectorType == ConnectorType.ACTIVE_INACTIVE) R.color.green_700 else R.color.gray_300
        val bottomColor = if (connectorType == ConnectorType.ACTIVE) R.color.green_700 else R.color.gray_300

        val lineBottom = findViewById<View>(R.id.view_line_bottom)
        lineBottom.visibility = if (connectorPosition == ConnectorPosition.BOTTOM || connectorPosition == ConnectorPosition.TOP_AND_BOTTOM) View.INVISIBLE else View.VISIBLE

        val lineTop = findViewById<View>(R.id.view_line_top)
        lineTop.visibility = if (connectorPosition == ConnectorPosition.TOP || connectorPosition == ConnectorPosition.TOP_AND_BOTTOM) View.INVISIBLE else View.VISIBLE

        findViewById<View>(R.id.view_line_top).setBackgroundColor(ContextCompat.getColor(context, topColor))
        findViewById<View>(R.id.view_line_bottom).setBackgroundColor(ContextCompat.getColor(context, bottomColor))

        // WARNING replaces only the center; its lines keep the gray colors computed above.
        if (connectorType == ConnectorType.WARNING) {
            findViewById<View>(R.id.view_center).background = getConnectorDrawable(R.color.yellow_500, R.color.yellow_500)
            findViewById<ImageView>(R.id.view_center_icon).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.view_center).background = getConnectorDrawable(topColor, bottomColor)
            findViewById<ImageView>(R.id.view_center_icon).visibility = View.INVISIBLE
        }
    }

    /**
     * Attaching to this view makes the child views exist before setConnector looks them up by id.
     */
    init {
        val layoutInflater = LayoutInflater.from(context)
        layoutInflater.inflate(R.layout.cv_connector_view, this, true)
    }
}
