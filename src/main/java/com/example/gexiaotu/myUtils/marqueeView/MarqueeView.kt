package com.example.gexiaotu.myUtils.marqueeView

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.ViewFlipper
import com.example.gexiaotu.R

/**
 * A one-line notice board that shows its messages one after another, each sliding in with the
 * given animations. XML attributes (R.styleable.MarqueeView): mvInterval (ms between messages,
 * default 3000), mvAnimDuration (ms, default 1000), mvTextSize (default 14sp), mvTextColor
 * (default #333333), mvSingleLine (default true), mvGravity (left, center, right; default left).
 */
class MarqueeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewFlipper(context, attrs) {

    private var interval = 3000
    private var animDuration = 1000
    private var textSize = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP, 14f, resources.displayMetrics
    )
    private var textColor = Color.parseColor("#333333")
    private var singleLine = true
    private var textGravity = Gravity.START or Gravity.CENTER_VERTICAL

    init {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.MarqueeView)
            interval = a.getInteger(R.styleable.MarqueeView_mvInterval, interval)
            animDuration = a.getInteger(R.styleable.MarqueeView_mvAnimDuration, animDuration)
            textSize = a.getDimension(R.styleable.MarqueeView_mvTextSize, textSize)
            textColor = a.getColor(R.styleable.MarqueeView_mvTextColor, textColor)
            singleLine = a.getBoolean(R.styleable.MarqueeView_mvSingleLine, singleLine)
            textGravity = when (a.getInt(R.styleable.MarqueeView_mvGravity, 0)) {
                1 -> Gravity.CENTER
                2 -> Gravity.END or Gravity.CENTER_VERTICAL
                else -> Gravity.START or Gravity.CENTER_VERTICAL
            }
            a.recycle()
        }
        flipInterval = interval
    }

    /** One line per message, cut with "…" when too long (true), or wrapped (false). */
    fun setSingleLine(singleLine: Boolean) {
        this.singleLine = singleLine
        for (i in 0 until childCount) {
            (getChildAt(i) as? TextView)?.let { applyLines(it) }
        }
    }

    /**
     * Replaces the messages with [messages] (each shown through toString) and starts showing them
     * from the first, entering with [inAnimResId] and leaving with [outAnimResId]. A single message
     * stays still; an empty list clears the view.
     */
    fun startWithList(messages: List<Any>, inAnimResId: Int, outAnimResId: Int) {
        stopFlipping()
        removeAllViews()
        clearAnimation()
        if (messages.isEmpty()) return

        for (message in messages) {
            addView(createTextView(message), FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            ))
        }
        displayedChild = 0

        val inAnim = AnimationUtils.loadAnimation(context, inAnimResId)
        inAnim.duration = animDuration.toLong()
        val outAnim = AnimationUtils.loadAnimation(context, outAnimResId)
        outAnim.duration = animDuration.toLong()
        inAnimation = inAnim
        outAnimation = outAnim

        if (messages.size > 1) startFlipping()
    }

    private fun createTextView(message: Any): TextView {
        val tv = TextView(context)
        tv.text = if (message is CharSequence) message else message.toString()
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        tv.setTextColor(textColor)
        tv.gravity = textGravity
        applyLines(tv)
        return tv
    }

    private fun applyLines(tv: TextView) {
        if (singleLine) {
            tv.maxLines = 1
            tv.ellipsize = TextUtils.TruncateAt.END
        } else {
            tv.maxLines = Int.MAX_VALUE
            tv.ellipsize = null
        }
    }
}
