/*
 * Smooth-scrolls a position to the middle of the list. smoothScrollToPosition ignores out-of-range
 * positions, then starts a CenterSmoothScroller. That scroller's offset lines up the item's centre
 * with the list's centre.
 */
package com.example.gexiaotu.myUtils

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * A vertical LinearLayoutManager whose smooth scroll brings the target item to the middle of the
 * list instead of just into view.
 */
class CenterLayoutManager(context: Context?) : LinearLayoutManager(context) {

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        // Rejects invalid targets; when itemCount is 0, every position is out of range.
        if (position < 0 || position >= itemCount) return
        val scroller = CenterSmoothScroller(recyclerView.context)
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }

    private class CenterSmoothScroller(context: Context) : LinearSmoothScroller(context) {
        override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
            // Ignores snapPreference and returns box centre minus view centre. Example: box
            // 0..1000 and view 100..200 give 500 - 150 = 350.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2)
        }

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // Works out to 100 ms per inch of scrolling. At 480 dpi that is about 0.21 ms per
            // pixel.
            return 100f / displayMetrics.densityDpi
        }
    }
}
