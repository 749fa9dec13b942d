package com.quanelio.drivewerner.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

/**
 * A custom ViewPager to provide a mechanism to disable paging swipe.
 */
class DWViewPager : ViewPager {

    /**
     * When this is null, paging behaves like a plain ViewPager.
     */
    private var viewPagerPagingEnabled: ViewPagerPagingEnabled? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Captures the event for mitigating the default behaviour.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // Checks if the viewPagerPagingEnabled.
        val pagingEnabled = viewPagerPagingEnabled?.viewPagerPagingEnabled() ?: true
        return pagingEnabled && super.onInterceptTouchEvent(
            event
        )
    }

    /**
     * Handles the event for mitigating the default behaviour.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Checks if the viewPagerPagingEnabled.
        val pagingEnabled = viewPagerPagingEnabled?.viewPagerPagingEnabled() ?: true
        // Returning false leaves the touch unconsumed, so swipes do not change pages.
        return pagingEnabled && super.onTouchEvent(event)
    }

    /**
     * Assigns the object that controls the paging property.
     */
    fun setViewPagerPagingEnabled(viewPagerPagingEnabled: ViewPagerPagingEnabled) {
        this.viewPagerPagingEnabled = viewPagerPagingEnabled
    }

}
