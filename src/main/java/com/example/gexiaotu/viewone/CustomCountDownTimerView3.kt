/*
 * Formats the time left before a red packet expires; BaseCountDownTextView supplies each remaining
 * time and runs the finish action.
 */
package com.example.gexiaotu.viewone

import android.content.Context
import android.util.AttributeSet

/**
 * Red packet expiry countdown, shown as "HH:mm:ss".
 */
class CustomCountDownTimerView3 @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseCountDownTextView(context, attrs, defStyleAttr) {

    fun interface TimerFinishListener {
        fun onTimerFinish()
    }

    fun setTimerFinishListener(listener: TimerFinishListener?) = whenFinished(listener?.let { it::onTimerFinish })

    override fun format(millis: Long): String {
        val (h, m, s) = hms(millis)
        // Hours never roll over into days, so 90061000 ms shows as "25:01:01"; %02d only pads, so
        // 100 hours or more show three digits.
        return String.format("%02d:%02d:%02d", h, m, s)
    }
}
