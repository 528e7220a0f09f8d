package com.example.gexiaotu.viewone

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * A number that runs up from 0 to the value set by setShowNum, in setRunCount steps of 20 ms,
 * keeping the value's decimal places (e.g. "1234.50" shows 24.69, 49.38, ... 1234.50).
 * Text that is not a number is shown as it is.
 */
class RunNumberTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {

    private var showNum: String = ""
    private var runCount = 30
    private var step = 0
    private val stepRunnable = object : Runnable {
        override fun run() {
            val target = showNum.toBigDecimalOrNull() ?: return
            step++
            if (step >= runCount) {
                text = showNum
                return
            }
            val value = target.multiply(BigDecimal(step))
                .divide(BigDecimal(runCount), target.scale().coerceAtLeast(0), RoundingMode.DOWN)
            text = value.toPlainString()
            postDelayed(this, STEP_MS)
        }
    }

    fun setShowNum(num: String) {
        showNum = num
    }

    fun setRunCount(count: Int) {
        runCount = count.coerceAtLeast(1)
    }

    fun startRun() {
        removeCallbacks(stepRunnable)
        if (showNum.toBigDecimalOrNull() == null) {
            text = showNum
            return
        }
        step = 0
        text = BigDecimal.ZERO.setScale(showNum.toBigDecimal().scale().coerceAtLeast(0)).toPlainString()
        postDelayed(stepRunnable, STEP_MS)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(stepRunnable)
        text = showNum
    }

    companion object {
        private const val STEP_MS = 20L
    }
}
