/*
 * Shows store entries as handoff_list_item rows with shop name, address and a logo loaded via
 * GlideUtils. A current_store badge is switched from flagCurrent, and rows can be paged in through
 * LoadMoreModule.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.HandoffListModel
import com.example.gexiaotu.myUtils.GlideUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class HandoffListAdapter : BaseQuickAdapter<HandoffListModel, BaseViewHolder>(
    R.layout.handoff_list_item
), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: HandoffListModel) {
        holder.setText(R.id.title, item.shop_name)
            .setText(R.id.description, item.address)
        GlideUtils.loadImage(context, item.shop_logo, holder.getView<QMUIRadiusImageView>(R.id.icon))
        // Both branches set the badge explicitly, so a recycled row never keeps the previous
        // item's state. Only "1" shows it, and any other value, null included, removes it with
        // GONE so it takes no space.
        if (item.flagCurrent == "1") {
            holder.setVisible(R.id.current_store, true)
        } else {
            holder.setGone(R.id.current_store, true)
        }
    }
}
