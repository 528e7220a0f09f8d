package com.example.gexiaotu.viewone

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.widget.TextView

/**
 * Text that counts down to zero once a second. start(ms) begins (or restarts) the countdown,
 * destroy() stops it; when it reaches zero the action given to whenFinished() runs once.
 */
abstract class BaseCountDownTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {

    private var timer: CountDownTimer? = null
    private var finished: (() -> Unit)? = null

    /** Text shown for the given remaining time. */
    protected abstract fun format(millis: Long): String

    /** Sets what runs once when the countdown reaches zero. */
    protected fun whenFinished(action: (() -> Unit)?) {
        finished = action
    }

    fun start(millis: Long) {
        destroy()
        if (millis <= 0) {
            text = format(0)
            finished?.invoke()
            return
        }
        text = format(millis)
        timer = object : CountDownTimer(millis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                text = format(millisUntilFinished)
            }

            override fun onFinish() {
                text = format(0)
                timer = null
                finished?.invoke()
            }
        }.start()
    }

    fun destroy() {
        timer?.cancel()
        timer = null
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        destroy()
    }

    protected fun hms(millis: Long): Triple<Long, Long, Long> {
        val seconds = millis / 1000
        return Triple(seconds / 3600, seconds % 3600 / 60, seconds % 60)
    }
}

/**
 * Payment countdown: "mm:ss" under an hour, otherwise "HH:mm:ss".
 */
class CustomCountDownTimerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseCountDownTextView(context, attrs, defStyleAttr) {

    fun interface TimerFinishListener {
        fun onTimerFinish()
    }

    fun setTimerFinishListener(listener: TimerFinishListener?) = whenFinished(listener?.let { it::onTimerFinish })

    override fun format(millis: Long): String {
        val (h, m, s) = hms(millis)
        return if (h > 0) String.format("%02d:%02d:%02d", h, m, s) else String.format("%02d:%02d", m, s)
    }
}
