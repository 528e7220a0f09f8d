package com.example.gexiaotu.myUtils

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import java.util.Collections

/**
 * ItemTouchHelper callback that reorders [list] (and the adapter's own data when it keeps a copy)
 * as rows are dragged after a long press, and removes a row swiped sideways when [isOpenSwipe].
 * When a drag that moved something ends, [onMoveCallback] is told through clickOk so the caller
 * can save the new order.
 */
class ItemTouchHelperCallBack(
    private val context: Context,
    private val list: MutableList<*>,
    private val adapter: RecyclerView.Adapter<*>,
    private val isOpenDrag: Boolean,
    private val isOpenSwipe: Boolean = false,
    private val onMoveCallback: OnMoveCallback? = null
) : ItemTouchHelper.Callback() {

    interface OnMoveCallback {
        /** A drag finished with the list in a new order. */
        fun clickOk()
    }

    private var moved = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val dragFlags = if (recyclerView.layoutManager is GridLayoutManager) {
            ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        } else {
            ItemTouchHelper.UP or ItemTouchHelper.DOWN
        }
        val swipeFlags = ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        return makeMovementFlags(if (isOpenDrag) dragFlags else 0, if (isOpenSwipe) swipeFlags else 0)
    }

    override fun isLongPressDragEnabled(): Boolean = isOpenDrag

    override fun isItemViewSwipeEnabled(): Boolean = isOpenSwipe

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        val headers = headerCount()
        val from = viewHolder.absoluteAdapterPosition - headers
        val to = target.absoluteAdapterPosition - headers
        if (from < 0 || to < 0 || from >= list.size || to >= list.size) return false
        swap(list, from, to)
        val data = adapterData()
        if (data != null && data !== list && from < data.size && to < data.size) swap(data, from, to)
        adapter.notifyItemMoved(from + headers, to + headers)
        moved = true
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val headers = headerCount()
        val position = viewHolder.absoluteAdapterPosition - headers
        if (position < 0 || position >= list.size) return
        list.removeAt(position)
        val data = adapterData()
        if (data != null && data !== list && position < data.size) data.removeAt(position)
        adapter.notifyItemRemoved(position + headers)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        if (moved) {
            moved = false
            onMoveCallback?.clickOk()
        }
    }

    /** Moves the element at [from] to [to] one step at a time, as ItemTouchHelper reports. */
    private fun swap(target: MutableList<*>, from: Int, to: Int) {
        if (from < to) {
            for (i in from until to) Collections.swap(target, i, i + 1)
        } else {
            for (i in from downTo to + 1) Collections.swap(target, i, i - 1)
        }
    }

    private fun adapterData(): MutableList<*>? = (adapter as? BaseQuickAdapter<*, *>)?.data

    private fun headerCount(): Int = (adapter as? BaseQuickAdapter<*, *>)?.headerLayoutCount ?: 0
}
