package com.example.gexiaotu.myUtils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Lays items out in pages that scroll sideways: each page is as wide as the RecyclerView and holds
 * [rows] x [columns] items, filled row by row. Used with [PagingScrollHelper], which snaps the
 * scrolling to whole pages. When the RecyclerView's height is not fixed, it is made [rows] times
 * the height of the first item.
 */
class HorizontalPageLayoutManager(rows: Int, columns: Int) : RecyclerView.LayoutManager() {

    private val rows = maxOf(1, rows)
    private val columns = maxOf(1, columns)
    private val onePage = this.rows * this.columns

    /** How far the content is scrolled, in pixels. */
    private var offsetX = 0
    private var totalWidth = 0
    /** Page asked for by scrollToPosition before the next layout, or -1. */
    private var pendingPage = -1
    private var itemWidth = 0
    private var itemHeight = 0
    private val itemFrames = ArrayList<Rect>()

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.WRAP_CONTENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
    }

    override fun isAutoMeasureEnabled(): Boolean = false

    override fun onMeasure(recycler: RecyclerView.Recycler, state: RecyclerView.State, widthSpec: Int, heightSpec: Int) {
        val heightMode = View.MeasureSpec.getMode(heightSpec)
        if (heightMode == View.MeasureSpec.EXACTLY || state.itemCount == 0) {
            super.onMeasure(recycler, state, widthSpec, heightSpec)
            return
        }
        // Height follows the content: measure one item at the column width.
        val width = View.MeasureSpec.getSize(widthSpec)
        val usableWidth = width - paddingLeft - paddingRight
        val child = recycler.getViewForPosition(0)
        val lp = child.layoutParams as RecyclerView.LayoutParams
        val childWidthSpec = View.MeasureSpec.makeMeasureSpec(
            maxOf(0, usableWidth / columns - lp.leftMargin - lp.rightMargin), View.MeasureSpec.EXACTLY
        )
        val childHeightSpec = RecyclerView.LayoutManager.getChildMeasureSpec(
            0, View.MeasureSpec.UNSPECIFIED, 0, lp.height, true
        )
        child.measure(childWidthSpec, childHeightSpec)
        var height = (child.measuredHeight + lp.topMargin + lp.bottomMargin) * rows + paddingTop + paddingBottom
        recycler.recycleView(child)
        if (heightMode == View.MeasureSpec.AT_MOST) {
            height = minOf(height, View.MeasureSpec.getSize(heightSpec))
        }
        setMeasuredDimension(width, height)
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        if (itemCount == 0) {
            removeAndRecycleAllViews(recycler)
            offsetX = 0
            totalWidth = 0
            return
        }
        if (state.isPreLayout) return

        val pageWidth = usableWidth()
        itemWidth = pageWidth / columns
        itemHeight = usableHeight() / rows

        itemFrames.clear()
        for (i in 0 until itemCount) {
            val page = i / onePage
            val indexInPage = i % onePage
            val left = page * pageWidth + (indexInPage % columns) * itemWidth
            val top = (indexInPage / columns) * itemHeight
            itemFrames.add(Rect(left, top, left + itemWidth, top + itemHeight))
        }
        val pageCount = (itemCount + onePage - 1) / onePage
        totalWidth = pageCount * pageWidth
        if (pendingPage >= 0) {
            offsetX = pendingPage * pageWidth
            pendingPage = -1
        }
        offsetX = offsetX.coerceIn(0, maxOffset())

        detachAndScrapAttachedViews(recycler)
        fill(recycler)
    }

    override fun canScrollHorizontally(): Boolean = true

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        if (childCount == 0 && itemCount == 0) return 0
        val target = (offsetX + dx).coerceIn(0, maxOffset())
        val consumed = target - offsetX
        if (consumed == 0) return 0
        offsetX = target
        detachAndScrapAttachedViews(recycler)
        fill(recycler)
        return consumed
    }

    override fun scrollToPosition(position: Int) {
        if (position < 0 || position >= itemCount) return
        // Applied at the next layout, when the page width is known.
        pendingPage = position / onePage
        requestLayout()
    }

    override fun computeHorizontalScrollOffset(state: RecyclerView.State): Int = offsetX

    override fun computeHorizontalScrollRange(state: RecyclerView.State): Int = totalWidth

    override fun computeHorizontalScrollExtent(state: RecyclerView.State): Int = usableWidth()

    /** Adds the items that overlap the visible part, from the scrap or the recycler. */
    private fun fill(recycler: RecyclerView.Recycler) {
        val visible = Rect(offsetX, 0, offsetX + usableWidth(), usableHeight())
        val pageWidth = usableWidth()
        if (pageWidth <= 0) return
        val firstPage = offsetX / pageWidth
        val from = firstPage * onePage
        val to = minOf(itemCount, (firstPage + 2) * onePage)
        for (i in from until to) {
            val frame = itemFrames.getOrNull(i) ?: continue
            if (!Rect.intersects(visible, frame)) continue
            val child = recycler.getViewForPosition(i)
            addView(child)
            // Every cell gets exactly its share of the page.
            val lp = child.layoutParams as RecyclerView.LayoutParams
            val insets = Rect()
            calculateItemDecorationsForChild(child, insets)
            child.measure(
                View.MeasureSpec.makeMeasureSpec(
                    maxOf(0, itemWidth - insets.left - insets.right - lp.leftMargin - lp.rightMargin),
                    View.MeasureSpec.EXACTLY
                ),
                View.MeasureSpec.makeMeasureSpec(
                    maxOf(0, itemHeight - insets.top - insets.bottom - lp.topMargin - lp.bottomMargin),
                    View.MeasureSpec.EXACTLY
                )
            )
            val left = frame.left - offsetX + paddingLeft
            val top = frame.top + paddingTop
            layoutDecoratedWithMargins(child, left, top, left + itemWidth, top + itemHeight)
        }
        // Views left in the scrap are no longer visible.
        val scrap = ArrayList(recycler.scrapList)
        for (holder in scrap) {
            recycler.recycleView(holder.itemView)
        }
    }

    private fun maxOffset(): Int = maxOf(0, totalWidth - usableWidth())

    private fun usableWidth(): Int = width - paddingLeft - paddingRight

    private fun usableHeight(): Int = height - paddingTop - paddingBottom
}
