/*
 * Moves the content item at the stored position one slot later in mList, then refreshes the image
 * adapter and closes the popup.
 */
package com.example.gexiaotu.activity

import android.view.View
import android.widget.PopupWindow
import com.example.gexiaotu.model.ShopManageModel

internal class EditPopMoveDownClickListener(private val popup: PopupWindow, private val activity: AddStoreActivity,
                                            private val position: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // The last item cannot move further down, so the tap does nothing and the popup stays
        // open; with 3 items, position 2 is ignored.
        if (position < activity.mList.size - 1) {
            val images = activity.mList.removeAt(position) as ShopManageModel.LDtProdBean.DetailsBean
            activity.mList.add(position + 1, images)
            activity.shopImageAdapter.setList(activity.mList)
            popup.dismiss()
        }
    }
}
