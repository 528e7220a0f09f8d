package com.example.gexiaotu.myUtils

import android.view.View
import java.util.WeakHashMap

/** Time of the last accepted click per view. */
private val lastClickTimes = WeakHashMap<View, Long>()

/**
 * Sets a click listener that ignores repeated taps: after a click runs [block], further clicks on
 * the same view within [time] milliseconds do nothing (guards against double submits).
 */
fun <T : View> T.clickWithTrigger(time: Long = 600, block: (T) -> Unit) {
    setOnClickListener {
        val now = System.currentTimeMillis()
        val last = lastClickTimes[this]
        if (last == null || now - last >= time || now < last) {
            lastClickTimes[this] = now
            @Suppress("UNCHECKED_CAST")
            block(it as T)
        }
    }
}
