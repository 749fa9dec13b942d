/*
 * Animates a view's height between zero and its natural height over ANIMATION_TIME milliseconds by
 * rewriting its layout params each frame and requesting layout. collapse ends by hiding the view,
 * and expand ends by restoring wrap_content.
 */
package com.quanelio.drivewerner.helper;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class AnimUtils {
    private static int ANIMATION_TIME = 300;

    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                    // On the final frame the height keeps its last step, and GONE takes the view
                    // out of layout.
                    v.setVisibility(View.GONE);
                }else{
                    // Shrinks linearly: from 200 px, a quarter of the way through gives 200 - 50 =
                    // 150.
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }

            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(ANIMATION_TIME);
        v.startAnimation(a);
    }

    public static void expand(final View v) {
        // Measures with the parent's exact width and an unbounded height to learn the wrapped
        // height; the parent must already be laid out, or its width is 0.
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        // Starts at 1 px, so the view is almost empty when it is made visible.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? RelativeLayout.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(ANIMATION_TIME);
        v.startAnimation(a);
    }
}
