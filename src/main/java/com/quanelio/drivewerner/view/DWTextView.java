package com.quanelio.drivewerner.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's text view for message bodies; it is inflated from layouts and only has text set.
 */
public class DWTextView extends AppCompatTextView {

    public DWTextView(Context context) {
        super(context);
    }

    public DWTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
