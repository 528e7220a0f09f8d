/*
 * Binds a shop's balance entries to rows showing the note, the remaining and given amounts with a
 * ￥ prefix, the due time, and an optional remaining-time label.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.ShopAloneItemModel

class ShopAloneAdapter :
    BaseQuickAdapter<ShopAloneItemModel, BaseViewHolder>(R.layout.shop_alone_item),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: ShopAloneItemModel) {
        // surplus_time must not be null, since !! throws. An empty string hides tv_excess_time;
        // otherwise the label reads, for example, "3天后到期" for "3天".
        holder.setText(R.id.tv_name, item.note)
            .setText(R.id.tv_excess_money, "￥${item.amount_left}")
            .setText(R.id.tv_cash, "￥${item.amount_give}")
            .setText(R.id.tv_time, "到期时间：${item.due_time}")
            .setGone(R.id.tv_excess_time, item.surplus_time!!.isEmpty())
            .setText(R.id.tv_excess_time, "${item.surplus_time}后到期")

    }
}
