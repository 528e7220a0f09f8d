/*
 * Handles a tap in the separator popup. The chosen string from subList becomes the contents of a
 * new DetailsBean of type "separator", which is added to the end of mList and shown through the
 * image adapter before the popup closes.
 */
package com.example.gexiaotu.activity

import android.view.View
import android.widget.PopupWindow
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.example.gexiaotu.model.ShopManageModel

internal class SubsidyPopItemClickListener(private val popup: PopupWindow, private val activity: AddStoreActivity) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val images = ShopManageModel.LDtProdBean.DetailsBean()
        images.contents = activity.subList[position] as String
        images.typeName = "separator"
        activity.mList.add(images)
        activity.shopImageAdapter.setList(activity.mList)
        popup.dismiss()
    }
}
