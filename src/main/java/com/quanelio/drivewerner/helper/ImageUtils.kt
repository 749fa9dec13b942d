/*
 * Turns bitmaps into round thumbnails: the source is cut to a square, scaled, and then masked by a
 * drawn circle.
 */
package com.quanelio.drivewerner.helper

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect

object ImageUtils {
    /**
     * First a circle is painted onto a transparent canvas. The SRC_IN mode then keeps the scaled
     * bitmap's pixels only where the circle was drawn, so everything outside the circle stays
     * transparent. The radius is width / 2, so the output is a full circle when width equals
     * height.
     */
    fun Bitmap.circularCrop(width: Int, height: Int): Bitmap {
        val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)

        val color = 0xff424242.toInt()
        val paint = Paint()
        val rect = Rect(0, 0, width, height)
        val cropped = cropToSquare()
        val scaledBitmap = Bitmap.createScaledBitmap(cropped, width, height, true)

        paint.isAntiAlias = true
        canvas.drawARGB(0, 0, 0, 0)
        paint.color = color
        canvas.drawCircle(
            (width / 2).toFloat(),
            (height / 2).toFloat(),
            (width / 2).toFloat(),
            paint
        )
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        paint.style = Paint.Style.FILL
        canvas.drawBitmap(scaledBitmap, rect, rect, paint)

        return output
    }

    fun Bitmap.cropToSquare(): Bitmap {
        val originalWidth = width
        val originalHeight = height
        // The side is the smaller dimension, for example 100 for a 200x100 bitmap.
        val cropWidth: Int = (when {
            originalHeight > originalWidth -> originalWidth
            else -> originalHeight
        }).toFloat().toInt()
        val output = Bitmap.createBitmap(cropWidth, cropWidth, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)

        val color = 0xff424242.toInt()
        val paint = Paint()

        paint.isAntiAlias = true
        canvas.drawARGB(0, 0, 0, 0)
        paint.color = color
        paint.style = Paint.Style.FILL
        // The square is copied from the top-left corner, not the centre: for a 200x100 bitmap the
        // left 100x100 region is kept.
        canvas.drawBitmap(Bitmap.createBitmap(this, 0, 0, cropWidth, cropWidth), 0f, 0f, paint)

        return output
    }
}
