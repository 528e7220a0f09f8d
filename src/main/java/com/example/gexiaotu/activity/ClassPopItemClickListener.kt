/*
 * Handles a tap in the category popup. The tapped label appears in tv_subsidy, the matching
 * category id becomes cateID, and the popup closes.
 */
package com.example.gexiaotu.activity

import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.example.gexiaotu.R

internal class ClassPopItemClickListener(private val popup: PopupWindow, private val strList: ArrayList<*>,
                                         private val activity: AddStoreActivity) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val tvClass = activity.findViewById<TextView>(R.id.tv_subsidy)
        tvClass.text = strList[position] as CharSequence
        // Uses the same position in classList as in strList, so both lists must hold the same
        // categories in the same order.
        activity.cateID = activity.classList[position].id.toString() + ""
        popup.dismiss()
    }
}
