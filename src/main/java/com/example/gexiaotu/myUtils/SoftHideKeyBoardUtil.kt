package com.example.gexiaotu.myUtils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout

/**
 * Keeps input fields visible above the soft keyboard in screens where adjustResize does not work
 * (full-screen or translucent status bar): while the keyboard is up, the content view is shrunk to
 * the part of the window that the keyboard leaves visible, and restored when it goes down.
 */
class SoftHideKeyBoardUtil private constructor(activity: Activity) {

    private val childOfContent: View?
    private var usableHeightPrevious = 0

    init {
        val content = activity.findViewById<FrameLayout>(android.R.id.content)
        childOfContent = content?.getChildAt(0)
        childOfContent?.viewTreeObserver?.addOnGlobalLayoutListener(
            ViewTreeObserver.OnGlobalLayoutListener { possiblyResizeChildOfContent() }
        )
    }

    private fun possiblyResizeChildOfContent() {
        val child = childOfContent ?: return
        val usableHeightNow = computeUsableHeight(child)
        if (usableHeightNow == usableHeightPrevious) return
        val root = child.rootView
        val fullHeight = root.height
        val keyboardHeight = fullHeight - usableHeightNow
        val params = child.layoutParams ?: return
        if (keyboardHeight > fullHeight / 4) {
            // Keyboard shown: fit the content into the visible part of the window.
            val location = IntArray(2)
            child.getLocationInWindow(location)
            params.height = maxOf(0, usableHeightNow - location[1])
        } else {
            // Keyboard hidden: back to the normal size.
            params.height = FrameLayout.LayoutParams.MATCH_PARENT
        }
        child.requestLayout()
        usableHeightPrevious = usableHeightNow
    }

    /** Bottom of the window area not covered by the keyboard. */
    private fun computeUsableHeight(view: View): Int {
        val r = Rect()
        view.getWindowVisibleDisplayFrame(r)
        return r.bottom
    }

    companion object {
        fun assistActivity(activity: Activity) {
            SoftHideKeyBoardUtil(activity)
        }
    }
}
