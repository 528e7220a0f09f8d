/*
 * Draws one give_quota_list_item row per ExclusiveListModel: shop name, balance with a ￥ prefix,
 * and the latest due time behind a label. The shop logo goes into a rounded image view through
 * GlideUtils. LoadMoreModule lets more rows be appended in pages.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.ExclusiveListModel
import com.example.gexiaotu.myUtils.GlideUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class GiveQuotaListAdapter : BaseQuickAdapter<ExclusiveListModel, BaseViewHolder>(
    R.layout.give_quota_list_item
), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: ExclusiveListModel) {
        holder.setText(R.id.tv_title, item.shop_name)
            .setText(R.id.tv_balance, "￥${item.amount_left}")
            .setText(R.id.tv_due_time, "最近到期：${item.last_duetime}")
        // The logo loads asynchronously, so the text fields above may show before the image
        // arrives.
        GlideUtils.loadImage(context, item.shop_logo, holder.getView<QMUIRadiusImageView>(R.id.iv_logo))
    }
}
