package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.MonthListModel

class MonthListAdapter : BaseQuickAdapter<MonthListModel.InfoBean, BaseViewHolder>(R.layout.month_day_list_item), LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: MonthListModel.InfoBean) {
        holder.setText(R.id.tv_time,item.order_time)
            .setText(R.id.tv_order,"订单号"+item.o_dh)
            .setText(2131297724,"￥"+item.total_amount)
            .setText(2131297725,"-￥"+item.yh_amount)
            .setText(2131297726,"-￥"+item.recharge_amount)
            .setText(2131297727,"￥"+item.bank_pay)
    }

}
