package com.quanelio.drivewerner.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class DrawableHelper {

    /**
     * Return a drawable object associated with a particular resource ID and tints it to given color
     *
     * @param context
     * @param drawableRes Resource ID of the drawable
     * @param color       Color Resource ID of the tint
     * @return Drawable
     */
    public static Drawable tintDrawable(Context context, int drawableRes, int color) {
        // color is a color resource ID, not a color value; it is resolved here through the
        // context.
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableRes));
        // mutate() gives this drawable its own state, so the tint does not affect other drawables
        // loaded from the same resource.
        DrawableCompat.setTint(drawable.mutate(), ContextCompat.getColor(context, color));
        return drawable;
    }

}
