/*
 * Removes the content item at the stored position from mList, gives the shorter list back to the
 * image adapter and closes the edit popup.
 */
package com.example.gexiaotu.activity

import android.view.View
import android.widget.PopupWindow

internal class EditPopDeleteClickListener(private val popup: PopupWindow, private val activity: AddStoreActivity,
                                          private val position: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.mList.removeAt(position)
        activity.shopImageAdapter.setList(activity.mList)
        popup.dismiss()
    }
}
