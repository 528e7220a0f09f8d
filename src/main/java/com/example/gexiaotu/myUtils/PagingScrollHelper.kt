package com.example.gexiaotu.myUtils

import androidx.recyclerview.widget.RecyclerView

/**
 * Makes a RecyclerView scroll by whole pages (one page = the RecyclerView's width, or height for a
 * vertical list): a fling moves one page in its direction, and a drag that stops between pages
 * settles on the page it was moved into by more than a third, otherwise goes back. The listener
 * hears the page index each time scrolling settles on a new page, and the page the list stands on
 * each time a layout changes its items (so the first page is reported once the list is filled).
 *
 * The scroll direction is read from the layout manager when needed, so the helper may be set up
 * before the layout manager is set.
 */
class PagingScrollHelper {

    interface onPageChangeListener {
        fun onPageChange(index: Int)
    }

    private var recyclerView: RecyclerView? = null
    private var listener: onPageChangeListener? = null
    private var vertical = false
    /** Scroll offset when the current drag started. */
    private var startOffset = 0
    private var lastPage = 0

    private val flingListener = object : RecyclerView.OnFlingListener() {
        override fun onFling(velocityX: Int, velocityY: Int): Boolean {
            val rv = recyclerView ?: return false
            val size = pageSize()
            if (size <= 0 || rv.layoutManager == null) return false
            readOrientation()
            val velocity = if (vertical) velocityY else velocityX
            var page = Math.round(startOffset.toFloat() / size)
            page += if (velocity > 0) 1 else if (velocity < 0) -1 else 0
            scrollToPage(page, true)
            return true
        }
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // RecyclerView reports (0, 0) after a layout that changed the items shown; the page is
            // reported after that layout, so that the views the listener fills are laid out anew.
            val size = pageSize()
            if (dx != 0 || dy != 0 || size <= 0 || recyclerView.scrollState != RecyclerView.SCROLL_STATE_IDLE) return
            val current = offset()
            if (current % size != 0) return
            val page = current / size
            lastPage = page
            recyclerView.post { listener?.onPageChange(page) }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            val size = pageSize()
            if (size <= 0) return
            when (newState) {
                RecyclerView.SCROLL_STATE_DRAGGING -> startOffset = offset()
                RecyclerView.SCROLL_STATE_IDLE -> {
                    val current = offset()
                    if (current % size != 0) {
                        // Stopped between pages after a drag without a fling.
                        val startPage = Math.round(startOffset.toFloat() / size)
                        val moved = current - startPage * size
                        var page = startPage
                        if (moved > size / 3) page++ else if (moved < -size / 3) page--
                        scrollToPage(page, true)
                    } else {
                        val page = current / size
                        if (page != lastPage) {
                            lastPage = page
                            listener?.onPageChange(page)
                        }
                    }
                }
            }
        }
    }

    /** Attaches the paging to [recycleView] (replacing any earlier fling listener it had). */
    fun setUpRecycleView(recycleView: RecyclerView?) {
        val old = recyclerView
        if (old != null) {
            old.onFlingListener = null
            old.removeOnScrollListener(scrollListener)
        }
        recyclerView = recycleView
        if (recycleView == null) return
        recycleView.onFlingListener = null
        recycleView.onFlingListener = flingListener
        recycleView.addOnScrollListener(scrollListener)
        updateLayoutManger()
    }

    fun setOnPageChangeListener(listener: onPageChangeListener?) {
        this.listener = listener
    }

    /** Re-reads the scroll direction after the layout manager was set or changed. */
    fun updateLayoutManger() {
        readOrientation()
        startOffset = 0
        lastPage = 0
    }

    /**
     * Jumps to page [position] without animation; before the first layout the jump happens once
     * the list has its size.
     */
    fun scrollToPosition(position: Int) {
        val rv = recyclerView ?: return
        if (pageSize() <= 0) {
            rv.post { if (pageSize() > 0) scrollToPage(position, false) }
            return
        }
        scrollToPage(position, false)
    }

    private fun scrollToPage(page: Int, smooth: Boolean) {
        val rv = recyclerView ?: return
        val size = pageSize()
        if (size <= 0 || rv.layoutManager == null) return
        readOrientation()
        val range = if (vertical) rv.computeVerticalScrollRange() else rv.computeHorizontalScrollRange()
        val pageCount = maxOf(1, (range + size - 1) / size)
        val target = page.coerceIn(0, pageCount - 1) * size
        val delta = target - offset()
        if (delta == 0) {
            val index = target / size
            if (index != lastPage) {
                lastPage = index
                listener?.onPageChange(index)
            }
            return
        }
        if (smooth) {
            if (vertical) rv.smoothScrollBy(0, delta) else rv.smoothScrollBy(delta, 0)
        } else {
            if (vertical) rv.scrollBy(0, delta) else rv.scrollBy(delta, 0)
            val index = target / size
            if (index != lastPage) {
                lastPage = index
                listener?.onPageChange(index)
            }
        }
    }

    private fun readOrientation() {
        val lm = recyclerView?.layoutManager ?: return
        vertical = lm.canScrollVertically() && !lm.canScrollHorizontally()
    }

    private fun offset(): Int {
        val rv = recyclerView ?: return 0
        return if (vertical) rv.computeVerticalScrollOffset() else rv.computeHorizontalScrollOffset()
    }

    private fun pageSize(): Int {
        val rv = recyclerView ?: return 0
        readOrientation()
        return if (vertical) rv.height else rv.width
    }
}
