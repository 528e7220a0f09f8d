/*
 * Binds each points-mall order row, building a nested product list per bind and deciding which
 * action buttons show from o_zt and wu_dh.
 */
package com.example.gexiaotu.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.PointsOrderModel
import com.example.gexiaotu.myUtils.DeviceUtils

/**
 * One points-mall order: number, status, its products (PointsOrderMidAdapter) and total. A shipped
 * order (o_zt "3") shows the confirm-receipt button (ll_qrsh); an order with a tracking number
 * shows the logistics button (btn_look).
 */
class PointsOrderListAdapter :
    BaseQuickAdapter<PointsOrderModel, BaseViewHolder>(R.layout.points_order_list_item), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: PointsOrderModel) {
        val rvMid = holder.getView<RecyclerView>(R.id.rv_mid)
        // A new inner adapter is made for each bind, so recycled rows never keep another order's
        // products.
        val midAdapter = PointsOrderMidAdapter()
        rvMid.layoutManager = LinearLayoutManager(context)
        rvMid.isNestedScrollingEnabled = false
        rvMid.adapter = midAdapter
        midAdapter.setList(item.l_detail)

        holder.setText(R.id.tv_order_num, "订单编号" + item.o_dh)
            .setText(R.id.tv_num, item.prod_numb + "件商品 合计：")
            .setText(R.id.tv_true_money, DeviceUtils.getString2(item.jf_pay.toString(), item.total_pay.toString()))
        // The server's zt_desc is preferred. When it is null or empty, codes 1, 2, 3 and 6 map to
        // labels and any other code shows an empty status.
        holder.setText(
            R.id.tv_status, if (!item.zt_desc.isNullOrEmpty()) item.zt_desc else when (item.o_zt) {
                "1" -> "待付款"
                "2" -> "待发货"
                "3" -> "已发货"
                "6" -> "已完成"
                else -> ""
            }
        )
        val shipped = item.o_zt == "3"
        val tracked = !item.wu_dh.isNullOrEmpty()
        // The bottom bar is hidden only when neither button applies. For example, o_zt "3" with no
        // wu_dh shows the bar with only the confirm-receipt button.
        holder.setGone(R.id.ll_bottom, !shipped && !tracked)
        holder.setGone(R.id.ll_qrsh, !shipped)
        holder.setGone(R.id.btn_look, !tracked)
    }
}
