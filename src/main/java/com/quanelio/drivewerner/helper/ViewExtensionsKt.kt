@file:JvmName("ViewExtensionsKt")

package com.quanelio.drivewerner.helper

import android.os.Handler
import android.view.View

fun View.hide(invisible: Boolean = false) {
    this.visibility = if (invisible) View.INVISIBLE else View.GONE
}

fun View.showFadeIn(duration: Long = 1000) {
    // Already visible views return early, so they never fade again.
    if (visibility == View.VISIBLE) {
        return
    }
    // Handler() uses the calling thread's Looper. After 100 ms, alpha resets to 0 and animates to
    // 1.
    Handler().postDelayed({
        visibility = View.VISIBLE
        this@showFadeIn.alpha = 0f
        this@showFadeIn.animate()
            .alpha(1f)
            .setDuration(duration)
            .start()
    }, 100)
}
