package com.example.gexiaotu.adapter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Group headers for a vertical list: items with the same flag (getDecorationFlag) form a group;
 * the first item of each group gets the header layout drawn above it, and the current group's
 * header floats at the top of the list, pushed up by the next group's header.
 */
class FloatDecoration(
    context: Context,
    private val recyclerView: RecyclerView,
    layoutId: Int,
    private val callback: DecorationCallback
) : RecyclerView.ItemDecoration() {

    interface DecorationCallback {
        /** Group key of the item at position. */
        fun getDecorationFlag(position: Int): String

        /** Fills the header view for the group of the item at position. */
        fun onBindView(decorationView: View, position: Int)
    }

    private val headerView: View = LayoutInflater.from(context).inflate(layoutId, recyclerView, false)

    private fun isGroupStart(position: Int): Boolean =
        position == 0 || callback.getDecorationFlag(position) != callback.getDecorationFlag(position - 1)

    private fun headerHeight(parent: RecyclerView): Int {
        if (headerView.measuredHeight == 0 || headerView.measuredWidth != parent.width) {
            measureHeader(parent)
        }
        return headerView.measuredHeight
    }

    private fun measureHeader(parent: RecyclerView) {
        val lp = headerView.layoutParams
        val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        val heightSpec = if (lp != null && lp.height > 0)
            View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
        else View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        headerView.measure(widthSpec, heightSpec)
        headerView.layout(0, 0, headerView.measuredWidth, headerView.measuredHeight)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION || position >= state.itemCount) return
        if (isGroupStart(position)) {
            outRect.top = headerHeight(parent)
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.childCount == 0 || state.itemCount == 0) return
        val height = headerHeight(parent)

        // Headers sitting above the first item of each visible group.
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || i == 0) continue
            if (isGroupStart(position)) {
                drawHeader(c, position, child.top - height)
            }
        }

        // The floating header of the group at the top of the list.
        val first = parent.getChildAt(0)
        val firstPosition = parent.getChildAdapterPosition(first)
        if (firstPosition == RecyclerView.NO_POSITION) return
        var top = 0
        val next = firstPosition + 1
        if (next < state.itemCount && isGroupStart(next) && first.bottom < height) {
            // The next group's header pushes this one up.
            top = first.bottom - height
        }
        drawHeader(c, firstPosition, top)
    }

    private fun drawHeader(c: Canvas, position: Int, top: Int) {
        callback.onBindView(headerView, position)
        measureHeader(recyclerView)
        val save = c.save()
        c.translate(0f, top.toFloat())
        headerView.draw(c)
        c.restoreToCount(save)
    }
}
