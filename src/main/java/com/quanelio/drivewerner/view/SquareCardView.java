/*
 * CardView whose height is measured with the same constraint as its width.
 */
package com.quanelio.drivewerner.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

public class SquareCardView extends CardView {

    public SquareCardView(Context context) {
        super(context);
    }

    public SquareCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, an exact width spec of 300 px gives a 300 by 300 card, whatever height the
        // layout asked for.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec); // making our view square by equaling the heightMeasureSpec to the widthMeasureSpec
    }
}
