@file:JvmName("ViewExtensionsKt")

package com.quanelio.drivewerner.helper

import android.view.View

fun View.hide(invisible: Boolean = false) {
    this.visibility = if (invisible) View.INVISIBLE else View.GONE
}

fun View.showFadeIn(duration: Long = 1000) {
    // Already visible views return early, so they never fade again.
    if (visibility == View.VISIBLE) {
        return
    }
    // The view becomes visible at once with alpha 0; after a 100 ms start delay it animates to
    // 1.
    visibility = View.VISIBLE
    this@showFadeIn.alpha = 0f
    this@showFadeIn.animate()
        .alpha(1f)
        .setStartDelay(100)
        .setDuration(duration)
        .start()
}
