/*
 * Moves the content item at the stored position one slot earlier in mList, then refreshes the
 * image adapter and closes the popup.
 */
package com.example.gexiaotu.activity

import android.view.View
import android.widget.PopupWindow
import com.example.gexiaotu.model.ShopManageModel

internal class EditPopMoveUpClickListener(private val popup: PopupWindow, private val activity: AddStoreActivity,
                                          private val position: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // The first item cannot move up, so a tap on position 0 does nothing and leaves the popup
        // open.
        if (position > 0) {
            val images = activity.mList.removeAt(position) as ShopManageModel.LDtProdBean.DetailsBean
            activity.mList.add(position - 1, images)
            activity.shopImageAdapter.setList(activity.mList)
            popup.dismiss()
        }
    }
}
