/*
 * Fills a give_alone_item row from each ShopAloneItemModel. The row shows the note, the remaining
 * amount with a ￥ prefix, and labelled due and acquisition times. LoadMoreModule lets the host
 * list append data page by page.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.ShopAloneItemModel

class GiveAloneAdapter : BaseQuickAdapter<ShopAloneItemModel, BaseViewHolder>(
    R.layout.give_alone_item
), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: ShopAloneItemModel) {
        holder.setText(R.id.tv_title, item.note)
            .setText(R.id.tv_excess_money, "￥${item.amount_left}")
            .setText(R.id.tv_due_time, "到期时间：${item.due_time}")
            .setText(R.id.tv_get_time, "获得时间：${item.create_time}")
            .setGone(R.id.tv_excess_time, item.surplus_time!!.isEmpty())
            .setText(R.id.tv_excess_time, "${item.surplus_time}后到期")
    }
}
