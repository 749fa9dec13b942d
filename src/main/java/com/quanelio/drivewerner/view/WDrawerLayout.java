/*
 * DrawerLayout whose touch interception survives exceptions thrown by the framework
 * implementation.
 */
package com.quanelio.drivewerner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.helper.trackers.ErrorTracker;

public class WDrawerLayout extends DrawerLayout {

    public WDrawerLayout(Context context) {
        super(context);
    }

    public WDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (Exception e) {
            ErrorTracker.getInstance().trackOnInterceptTouchEventDrawerExceptions(e.getClass().getSimpleName());
            WLog.e("Drawer Layout", e.getMessage());
        }

        return false;
    }
}
