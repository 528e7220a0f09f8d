/*
 * Measures and places children in rows that wrap. onMeasure walks the visible children in order.
 * It sums each row's width with hSpace between neighbours, takes the tallest child as the row
 * height, and adds vSpace between rows. onLayout repeats the same walk with running x and y
 * coordinates to place each child. Both passes skip GONE children and apply the same wrap test, so
 * when the final width equals the measured one, the rows found while measuring are the rows laid
 * out.
 */
package com.example.gexiaotu.viewone

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

/**
 * Lays its children out left to right and wraps to a new line when a child no longer fits,
 * with 10dp between children and between lines.
 */
class WarpLinearLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * Ten density-independent pixels converted to px; at density 3 both gaps are 30px.
     */
    private val hSpace = (10 * resources.displayMetrics.density).toInt()
    private val vSpace = (10 * resources.displayMetrics.density).toInt()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        // UNSPECIFIED means unlimited room, so every child stays on one row.
        val maxLine = if (widthMode == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE
        else widthSize - paddingLeft - paddingRight

        var lineWidth = 0
        var lineHeight = 0
        var usedWidth = 0
        var totalHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            val w = child.measuredWidth
            val h = child.measuredHeight
            // The lineWidth > 0 guard never wraps before the first child of a row, so a child
            // wider than the row still gets a row of its own. Example with maxLine 300, hSpace 30
            // and children 120px wide: the second child makes 120+30+120=270 and stays, and the
            // third would make 420, so it wraps.
            if (lineWidth > 0 && lineWidth + hSpace + w > maxLine) {
                totalHeight += lineHeight + vSpace
                usedWidth = maxOf(usedWidth, lineWidth)
                lineWidth = w
                lineHeight = h
            } else {
                lineWidth += if (lineWidth > 0) hSpace + w else w
                lineHeight = maxOf(lineHeight, h)
            }
        }
        // The loop never adds the last row, so it is closed here. With no visible children
        // totalHeight stays 0 and the width is only the padding.
        if (lineWidth > 0) {
            totalHeight += lineHeight
            usedWidth = maxOf(usedWidth, lineWidth)
        }
        // EXACTLY keeps the given width. AT_MOST takes the used width plus padding, capped at the
        // limit. UNSPECIFIED takes the used width plus padding.
        val width = if (widthMode == MeasureSpec.EXACTLY) widthSize
        else minOf(usedWidth + paddingLeft + paddingRight, if (widthMode == MeasureSpec.AT_MOST) widthSize else Int.MAX_VALUE)
        val height = resolveSize(totalHeight + paddingTop + paddingBottom, heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val maxRight = r - l - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var lineHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            val w = child.measuredWidth
            val h = child.measuredHeight
            // x already includes the gap after the previous child, so this matches the measure
            // test lineWidth + hSpace + w > maxLine.
            if (x > paddingLeft && x + w > maxRight) {
                x = paddingLeft
                y += lineHeight + vSpace
                lineHeight = 0
            }
            child.layout(x, y, x + w, y + h)
            x += w + hSpace
            lineHeight = maxOf(lineHeight, h)
        }
    }
}
