/*
 * Shows one row per ShopPartakeDetail record: creation time, order number labelled 单号 and amount.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.ShopPartakeDetail

class ShopPartakeDetailAdapter :
    BaseQuickAdapter<ShopPartakeDetail, BaseViewHolder>(R.layout.shop_partake_detail_item),
    LoadMoreModule {
    override fun convert(
        holder: BaseViewHolder,
        item: ShopPartakeDetail
    ) {
        holder.setText(R.id.tv_time, item.createtime)
            .setText(R.id.tv_order_number, "单号：" + item.o_dh)
            .setText(R.id.tv_bank_pay, item.amount)
    }

}
