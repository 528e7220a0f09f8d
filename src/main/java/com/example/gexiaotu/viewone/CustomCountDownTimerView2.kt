/*
 * Formats the time left on a new-user offer; BaseCountDownTextView does the ticking and calls
 * format with the remaining milliseconds, and this class only picks the text.
 */
package com.example.gexiaotu.viewone

import android.content.Context
import android.util.AttributeSet

/**
 * New-user offer countdown: "d天 HH:mm:ss" when a day or more is left, otherwise "HH:mm:ss".
 */
class CustomCountDownTimerView2 @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseCountDownTextView(context, attrs, defStyleAttr) {

    fun interface TimerFinishListener {
        fun onTimerFinish()
    }

    fun setTimerFinishListener(listener: TimerFinishListener?) = whenFinished(listener?.let { it::onTimerFinish })

    override fun format(millis: Long): String {
        val (h, m, s) = hms(millis)
        // 90061000 ms gives h = 25, m = 1, s = 1, so the text is "1天 01:01:01"; 23 hours left
        // shows as "23:00:00".
        return if (h >= 24) String.format("%d天 %02d:%02d:%02d", h / 24, h % 24, m, s)
        else String.format("%02d:%02d:%02d", h, m, s)
    }
}
