// Stand-in for TouchImageView (com.ortiz.touchview), a pinch-zoom ImageView whose library isn't
// among those served here. The app only inflates it from a layout and sets a bitmap, both of which
// ImageView already does; no zooming is offered.
package com.ortiz.touchview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
