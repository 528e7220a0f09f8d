/*
 * Shows each PayMannerModel as a row with its codeName, an icon loaded from imgUrl, and a
 * pay_check or pay_uncheck mark chosen by isOpen.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.PayMannerModel
import com.example.gexiaotu.myUtils.GlideUtils

class PayAdapter :
    BaseQuickAdapter<PayMannerModel, BaseViewHolder>(R.layout.recharge_item),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: PayMannerModel) {
        holder.setText(R.id.tv_money, item.codeName).setImageResource(
                R.id.iv_show,
                if (item.isOpen) R.mipmap.pay_check else R.mipmap.pay_uncheck
            )
        // The context is taken from the row view itself rather than from the adapter's context
        // property.
        GlideUtils.loadImage(holder.itemView.context, item.imgUrl, holder.getView(R.id.icon))
    }
}
