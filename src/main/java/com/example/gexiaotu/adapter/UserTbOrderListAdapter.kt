/*
 * Renders a user's external-platform order records from TbOrderListModel.ResultListBean. Each row
 * shows the order number, status, item title, shop title, paid time and four money or points
 * figures. The item picture is loaded through GlideUtils into a QMUIRadiusImageView.
 */
package com.example.gexiaotu.adapter

import android.annotation.SuppressLint
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.TbOrderListModel
import com.example.gexiaotu.myUtils.GlideUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class UserTbOrderListAdapter :
    BaseQuickAdapter<TbOrderListModel.ResultListBean, BaseViewHolder>(R.layout.user_tb_order_list_item),
    LoadMoreModule {
    /**
     * Lint's warning about concatenated text in setText is suppressed for the labelled lines
     * below.
     */
    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: TbOrderListModel.ResultListBean) {
        // The order number and shop name get fixed Chinese labels, e.g. tradeParentId "123" shows
        // "订单编号：123".
        holder.setText(R.id.tv_order_title, "订单编号：" + item.tradeParentId)
            .setText(R.id.tv_status, item.tkStatusName)
            .setText(R.id.tv_shop_name, item.itemTitle)
            .setText(R.id.tv_order_shop_name, "店铺名称：" + item.sellerShopTitle)
            .setText(R.id.tv_order_time, item.tbPaidTime)
            .setText(R.id.tv_all_settlement, item.alipayTotalPrice)//实际支付
            .setText(R.id.tv_this_month_settlement, item.pubShareFee)//支出
            .setText(R.id.tv_last_month_settlement, item.payPrice_jf)//积分
            .setText(R.id.tv_last_month, item.payPrice)

        val context = holder.itemView.context
        val shopPic = item.itemImg
        val logo = holder.getView<QMUIRadiusImageView>(R.id.iv_shop_logo)
        // The context is taken from the row's view, as in UserOrderListAdapter.
        GlideUtils.loadImage(context, shopPic, logo)

    }

}
