/*
 * Binds each DayListModel.InfoBean into a day_list_item row, copying order_time as it is and
 * putting a fixed label or currency prefix before the other fields; LoadMoreModule adds the
 * library's paging support.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.DayListModel

class DayListAdapter : BaseQuickAdapter<DayListModel.InfoBean, BaseViewHolder>(R.layout.day_list_item), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: DayListModel.InfoBean) {
        // Coupon and balance get a minus sign before the currency mark, so a yh_amount of "5"
        // shows as "-￥5"; total_amount and bank_pay show unsigned.
        holder
            .setText(R.id.tv_time, item.order_time)
            .setText(R.id.tv_order_number, "订单号" + item.o_dh)
            .setText(R.id.tv_store_pay, "￥" + item.total_amount)
            .setText(R.id.tv_coupon, "-￥" + item.yh_amount)
            .setText(R.id.tv_balance, "-￥" + item.recharge_amount)
            .setText(R.id.tv_md_4, "￥" + item.bank_pay)
    }
}
