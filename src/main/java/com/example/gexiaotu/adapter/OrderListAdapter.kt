/*
 * Binds one order card per MyOrderModel in a load-more list. Each card hosts a nested vertical
 * list of its line items through OrderMidAdapter. It fills in the order number, item count and
 * total, and turns the o_zt status code into a label.
 */
package com.example.gexiaotu.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.MyOrderModel

class OrderListAdapter : BaseQuickAdapter<MyOrderModel, BaseViewHolder>(R.layout.order_list_item), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: MyOrderModel) {
        val rvMid = holder.getView<RecyclerView>(R.id.rv_mid)
        // A fresh OrderMidAdapter and layout manager are attached on every bind, so a recycled
        // card never keeps the previous order's items.
        val adapter = OrderMidAdapter()
        rvMid.layoutManager = LinearLayoutManager(context)
        rvMid.adapter = adapter
        adapter.setList(item.user_order)
        holder.setText(R.id.tv_order_num, "订单编号" + item.o_dh)
                .setText(R.id.tv_num, item.prod_numb + "件商品 合计(含运费)：")
                .setText(R.id.tv_true_money, "￥" + item.total_pay)
        // The bottom bar shows only for status "2" and is hidden for every other code.
        holder.setGone(R.id.ll_bottom, !(item.o_zt == "2"))
        // wu_dh must be non-null here because !! throws otherwise; an empty value hides btn_look.
        holder.setGone(R.id.btn_look, item.wu_dh!!.isEmpty())
        // Codes outside "2" to "5" set no label, so tv_status keeps whatever text it last had.
        when (item.o_zt) {
            "2" -> {
                holder.setText(R.id.tv_status, "待发货")
            }
            "3" -> {
                holder.setText(R.id.tv_status, "已发货")
            }
            "4" -> {
                holder.setText(R.id.tv_status, "已签收")
            }
            "5" -> {
                holder.setText(R.id.tv_status, "退款售后")
            }
        }
    }
}
