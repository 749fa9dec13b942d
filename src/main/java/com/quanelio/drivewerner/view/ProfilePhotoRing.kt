/*
 * Draws a circular profile photo framed by up to three concentric rings, with an optional rounded
 * text badge across the bottom edge. onMeasure fixes the canvas and photo sizes. setProfileRing
 * turns those sizes into ring paths through the shared ringOffsetX and ringOffsetY fields: each
 * setOffset method writes them just before drawRing reads them. onDraw paints the photo or a gray
 * placeholder, then the rings from inner to outer, then the badge. The ring paths and the badge
 * rectangle are rebuilt only by setProfileRing, so they keep the geometry of the sizes current at
 * that call.
 */
package com.quanelio.drivewerner.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View

import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.helper.ImageUtils
import kotlin.math.roundToInt

class ProfilePhotoRing : View {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val mainRingPath = Path()
    private val innerRingPath = Path()
    private val outerRingPath = Path()
    private var profilePhoto: Bitmap? = null

    private var badgeRect: RectF? = null

    /**
     * Photo size in pixels. onMeasure overwrites it in exact mode, and later measures start from
     * the shrunk value.
     */
    private var photoWidth = DEFAULT_PHOTO_WIDTH
    private var photoHeight = DEFAULT_PHOTO_HEIGHT
    private var photoOffsetX = 0f
    private var photoOffsetY = 0f
    /**
     * Working inset from the canvas edges for the ring being built. It is set by a setOffset
     * method and consumed by the next drawRing call.
     */
    private var ringOffsetX = 0f
    private var ringOffsetY = 0f

    /**
     * The defaults equal the unconstrained onMeasure result for the default photo, for example
     * height 400 + 2 × 10 + 96 = 516.
     */
    private var canvasHeight = DEFAULT_CANVAS_HEIGHT
    private var canvasWidth = DEFAULT_CANVAS_WIDTH

    private var mainRingColor = Color.LTGRAY  // Main ring color.
    private var innerRingColor = Color.WHITE // Inner ring color.
    private var outerRingColor = Color.LTGRAY // Outer ring color.

    private var innerStrokeWidth = INNER_RING_STROKE_WIDTH
    private var mainStrokeWidth = MAIN_RING_STROKE_WIDTH
    private var outerStrokeWidth = OUTER_RING_STROKE_WIDTH

    private var badgeText: String = ""
    private var badgeTextSize: Float = 38f
    private var badgeWidth: Float = BADGE_WIDTH

    /**
     * Resets the path and replaces it with one full circle on the oval inset by the current
     * offsets, starting at the leftmost point (180°). The stroke is centered on this oval, which
     * is why the offsets subtract half a stroke width.
     */
    private fun drawRing(path: Path?) {
        path?.reset()

        val oval = RectF(
            ringOffsetX,
            ringOffsetY,
            (canvasWidth - ringOffsetX),
            (canvasHeight - ringOffsetY)
        )

        path?.moveTo(oval.centerX(), oval.centerY())
        path?.addArc(oval, 180f, 360f)

        invalidate()
    }

    private fun getBadgeBackgroundPaint(): Paint {
        val backgroundPaint = Paint()
        backgroundPaint.apply {
            style = Paint.Style.FILL
            color = Color.rgb(233, 235, 236)
        }

        return backgroundPaint
    }

    private fun getBadgePaint(canvas: Canvas): Paint {
        val outsideBorderPaint = getBaseBorderPaint(canvas)
        outsideBorderPaint.apply {
            strokeWidth = 10f
            color = mainRingColor
        }

        return outsideBorderPaint
    }

    /**
     * Shared base for the ring paints: a stroke paint with round caps. The transparent fill drawn
     * first leaves canvas pixels unchanged under the default blend mode.
     */
    private fun getBaseBorderPaint(canvas: Canvas): Paint {
        val bgPaint = Paint()
        bgPaint.apply {
            style = Paint.Style.FILL
            color = Color.TRANSPARENT
        }

        canvas.drawPaint(bgPaint)
        bgPaint.pathEffect = null
        bgPaint.apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
        }

        return bgPaint
    }

    private fun getDefaultBackgroundPaint(): Paint {
        val backgroundPaint = Paint()
        backgroundPaint.apply {
            style = Paint.Style.FILL
            color = Color.LTGRAY
        }

        return backgroundPaint
    }

    private fun getInnerRingPaint(canvas: Canvas): Paint {
        val outsideBorderPaint = getBaseBorderPaint(canvas)
        outsideBorderPaint.apply {
            strokeWidth = innerStrokeWidth
            color = innerRingColor
            alpha = INNER_RING_ALPHA
        }

        return outsideBorderPaint
    }

    /**
     * The inner ring is painted twice. This first pass, in the main ring color, casts a black
     * shadow 6 pixels down, and the half-transparent inner color goes on top of it.
     */
    private fun getInnerRingShadowLayerPaint(canvas: Canvas): Paint {
        val outsideBorderPaint = getBaseBorderPaint(canvas)
        outsideBorderPaint.apply {
            strokeWidth = innerStrokeWidth
            color = mainRingColor
            setShadowLayer(INNER_RING_SHADOW_RADIUS, 0f, INNER_RING_SHADOW_Y, Color.BLACK)
        }

        return outsideBorderPaint
    }

    private fun getMainRingPaint(canvas: Canvas): Paint {
        val bgPaint = Paint()
        bgPaint.apply {
            style = Paint.Style.FILL
            color = Color.TRANSPARENT
        }

        canvas.drawPaint(bgPaint)

        bgPaint.apply {
            strokeWidth = mainStrokeWidth
            pathEffect = null
            color = mainRingColor
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
        }

        return bgPaint
    }

    private fun getOuterRingPaint(canvas: Canvas): Paint {
        val outsideBorderPaint = getBaseBorderPaint(canvas)
        outsideBorderPaint.apply {
            strokeWidth = outerStrokeWidth
            color = outerRingColor
        }

        return outsideBorderPaint
    }

    private fun getTextPaint(canvas: Canvas): Paint {
        val backgroundPaint = Paint()
        backgroundPaint.apply {
            style = Paint.Style.FILL
            color = Color.TRANSPARENT
        }
        canvas.drawPaint(backgroundPaint)

        backgroundPaint.apply {
            color = Color.BLACK
            typeface = Typeface.DEFAULT_BOLD
            textSize = badgeTextSize
            textAlign = Paint.Align.CENTER
        }
        return backgroundPaint
    }

    /**
     * The offsets nest the rings outward without overlap. With the default 506-wide canvas and a
     * 400 photo, the margin is 53: the inner ring is centered at 49 and covers 45 to 53, the main
     * ring at 33 covers 21 to 45, and the outer ring at 13 covers 5 to 21.
     */
    private fun setOffsetInnerRing() {
        // Rectangle frame choice x and y coordinates.
        ringOffsetX = (canvasWidth - photoWidth) / 2.0f - innerStrokeWidth / 2.0f
        ringOffsetY = (canvasHeight - photoHeight) / 2.0f - innerStrokeWidth / 2.0f
    }

    private fun setOffsetMainRing() {
        // Rectangle frame choice x and y coordinates.
        ringOffsetX =
            (canvasWidth - photoWidth) / 2.0f - innerStrokeWidth - mainStrokeWidth / 2.0f
        ringOffsetY =
            (canvasHeight - photoHeight) / 2.0f - innerStrokeWidth - mainStrokeWidth / 2.0f
    }

    private fun setOffsetOuterRing() {
        // Rectangle frame choice x and y coordinates.
        ringOffsetX =
            (canvasWidth - photoWidth) / 2.0f - innerStrokeWidth - mainStrokeWidth - outerStrokeWidth / 2.0f
        ringOffsetY =
            (canvasHeight - photoHeight) / 2.0f - innerStrokeWidth - mainStrokeWidth - outerStrokeWidth / 2.0f
    }

    /**
     * Width is the text width plus 50, never below BADGE_WIDTH. Text 60 wide gives 110, and 144 is
     * used.
     */
    private fun setupBadgeWithText(text: String) {
        badgeText = text

        // Computing a width based on text length but ensure that it will never be less than default
        val rect = Rect()
        val paint = Paint()
        paint.textSize = badgeTextSize
        paint.getTextBounds(text, 0, text.length, rect)
        badgeWidth = (rect.width() + 50f).coerceAtLeast(BADGE_WIDTH)

        // Rectangle frame choice x and y coordinates.
        val startY = photoHeight + (canvasHeight - photoHeight) / 2 +
                (innerStrokeWidth + mainStrokeWidth) / 2

        // startY lies 16 below the photo bottom, across the rings. By default that is 400 + 58 +
        // 16 = 474, so the badge spans 429 to 511.5 vertically, which stays inside the 516 canvas,
        // and it is centered horizontally.
        badgeRect = RectF(
            (canvasWidth / 2f) - (badgeWidth / 2),
            startY - BADGE_TOP_OFFSET,
            (canvasWidth / 2f) + (badgeWidth / 2),
            startY + BADGE_BOTTOM_OFFSET
        )

        invalidate()
    }

    private fun setupOuterRing() {
        setOffsetOuterRing()
        drawRing(outerRingPath)
    }

    /**
     * Order matters because each setOffset call overwrites the shared offsets that the next
     * drawRing reads. With a transparent outer color the outer path is not rebuilt and keeps
     * whatever it held before.
     */
    private fun setupProfileRing(drawOutsideStroke: Boolean) {
        setOffsetInnerRing()
        drawRing(innerRingPath)

        setOffsetMainRing()
        drawRing(mainRingPath)

        if (drawOutsideStroke) {
            setupOuterRing()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Paints are created fresh on each draw, so they pick up the current colors and stroke
        // widths.
        var photoToDraw: Bitmap? = null

        // The stored bitmap is cropped through ImageUtils.circularCrop at the current photo size
        // on every draw and placed at the photo offsets.
        profilePhoto?.run {
            photoToDraw = with(ImageUtils) {
                circularCrop(photoWidth.roundToInt(), photoHeight.roundToInt())
            }
        }
        if (photoToDraw != null) {
            canvas.drawBitmap(photoToDraw, photoOffsetX, photoOffsetY, null)
        } else {
            // Without a photo, a light gray oval of the photo size stands in. It becomes an
            // ellipse if exact measuring made the width and height differ.
            val endY = photoOffsetY + photoHeight
            val endX = photoOffsetX + photoWidth

            canvas.drawOval(photoOffsetX, photoOffsetY, endX, endY, getDefaultBackgroundPaint())
        }
        // The draw order sets the stacking: shadowed inner pass, translucent inner pass, main
        // ring, then outer ring.
        canvas.drawPath(innerRingPath, getInnerRingShadowLayerPaint(canvas))
        canvas.drawPath(innerRingPath, getInnerRingPaint(canvas))
        canvas.drawPath(mainRingPath, getMainRingPaint(canvas))
        canvas.drawPath(outerRingPath, getOuterRingPaint(canvas))

        // The badge is a filled light gray rounded rectangle, then a 10-wide border in the main
        // ring color, then the text.
        badgeRect?.run {
            canvas.drawRoundRect(
                this,
                BADGE_RADIUS,
                BADGE_RADIUS,
                getBadgeBackgroundPaint()
            )
            canvas.drawRoundRect(
                this,
                BADGE_RADIUS,
                BADGE_RADIUS,
                getBadgePaint(canvas)
            )

            // Align.CENTER centers the text at the badge middle. The baseline is the badge middle
            // plus half the text size minus 4, by default 429 + 41.25 + 19 - 4 = 485.25.
            canvas.drawText(
                badgeText,
                left + (badgeWidth / 2),
                top + ((bottom - top) / 2f) + (badgeTextSize / 2f) - 4f,
                getTextPaint(canvas)
            )
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        val baseOffset = 10

        // Unless exact, the canvas grows to fit the photo plus 2 × 48 of rings: 400 + 10 + 96 =
        // 506 wide. In exact mode the canvas takes the spec size, and the photo shrinks to fit it.
        if (widthMode != MeasureSpec.EXACTLY) {
            val sizeOfRings = 2 * (innerStrokeWidth + mainStrokeWidth + outerStrokeWidth)

            canvasWidth = photoWidth + baseOffset + sizeOfRings
        } else {
            canvasWidth = MeasureSpec.getSize(widthMeasureSpec).toFloat()
            // For example, an exact width of 300 leaves a photo 300 - 10 - 96 = 194 wide.
            photoWidth = canvasWidth - baseOffset -
                    2 * (innerStrokeWidth + mainStrokeWidth + outerStrokeWidth)
        }

        if (heightMode != MeasureSpec.EXACTLY) {
            val sizeOfRings = 2 * (innerStrokeWidth + mainStrokeWidth + outerStrokeWidth)

            // Height adds the base offset twice and width only once, which is why the default
            // canvas is 516 high but 506 wide.
            canvasHeight = photoHeight + 2 * baseOffset + sizeOfRings
        } else {
            canvasHeight = MeasureSpec.getSize(heightMeasureSpec).toFloat()
            photoHeight = canvasHeight - 2 * baseOffset -
                    2 * (innerStrokeWidth + mainStrokeWidth + outerStrokeWidth)
        }

        photoOffsetX = (canvasWidth - photoWidth) / 2f
        photoOffsetY = (canvasHeight - photoHeight) / 2f

        setMeasuredDimension(canvasWidth.roundToInt(), canvasHeight.roundToInt())
    }

    fun setProfileImage(profilePhoto: Bitmap?) {
        // A null photo loads the bundled default drawable instead, so the gray placeholder mainly
        // shows while no image has been set.
        this.profilePhoto = profilePhoto ?: BitmapFactory.decodeResource(
            context.resources,
            R.drawable.default_profile_photo
        )

        invalidate()
    }

    fun setProfileRing(text: String, mainRingColor: Int, outerRingColor: Int) {
        this.mainRingColor = mainRingColor
        this.outerRingColor = outerRingColor

        // Colors are stored before the paths are built. Paint colors are read only at draw time,
        // so the paths themselves do not depend on them.
        setupProfileRing(outerRingColor != Color.TRANSPARENT)

        // If badge text is not empty we want to display it
        if (text != "")
            setupBadgeWithText(text)
        else {
            // With empty text, badgeRect is cleared so no badge is drawn.
            badgeRect = null
            invalidate()
        }
    }

    companion object {
        /**
         * Alpha 128 out of 255 makes the inner ring about half transparent over its shadow pass.
         */
        private const val INNER_RING_ALPHA = 128
        private val BADGE_RADIUS = 40f

        private val BADGE_WIDTH = 144f

        private val BADGE_BOTTOM_OFFSET = 37.5f
        private val BADGE_TOP_OFFSET = 45f
        private val DEFAULT_CANVAS_HEIGHT = 516f
        private val DEFAULT_CANVAS_WIDTH = 506f
        private val DEFAULT_PHOTO_HEIGHT = 400f
        private val DEFAULT_PHOTO_WIDTH = DEFAULT_PHOTO_HEIGHT

        private val INNER_RING_SHADOW_RADIUS = 10.5f
        private val INNER_RING_SHADOW_Y = 6f
        private val INNER_RING_STROKE_WIDTH = 8f
        private val MAIN_RING_STROKE_WIDTH = 24f
        private val OUTER_RING_STROKE_WIDTH = 16f
    }
}
