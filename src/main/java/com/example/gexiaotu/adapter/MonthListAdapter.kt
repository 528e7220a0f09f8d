/*
 * Lists the orders of one day, each with time, order number and a breakdown of four amounts.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.MonthListModel

class MonthListAdapter : BaseQuickAdapter<MonthListModel.InfoBean, BaseViewHolder>(R.layout.month_day_list_item), LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: MonthListModel.InfoBean) {
        // The order number gets a fixed label in front. Total and bank payment show with "￥",
        // while yh_amount and recharge_amount show with "-￥" as subtractions. For example, 30
        // shows as "-￥30".
        holder.setText(R.id.tv_time,item.order_time)
            .setText(R.id.tv_order,"订单号"+item.o_dh)
            .setText(R.id.tv_md_1,"￥"+item.total_amount)
            .setText(R.id.tv_md_2,"-￥"+item.yh_amount)
            .setText(R.id.tv_md_3,"-￥"+item.recharge_amount)
            .setText(R.id.tv_md_4,"￥"+item.bank_pay)
    }

}
