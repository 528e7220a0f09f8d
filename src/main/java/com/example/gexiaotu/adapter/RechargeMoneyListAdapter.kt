/*
 * Binds each RechargeMoneyListModel to a recharge_money_list_item row. The row shows the shop
 * name, the remaining amount and the remaining cash, each with a ￥ prefix, and the shop logo is
 * loaded through GlideUtils.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.RechargeMoneyListModel
import com.example.gexiaotu.myUtils.GlideUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class RechargeMoneyListAdapter :
    BaseQuickAdapter<RechargeMoneyListModel, BaseViewHolder>(R.layout.recharge_money_list_item),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: RechargeMoneyListModel) {
        // Values are put in as given, so an amount_left of "30" reads "￥30".
        holder.setText(R.id.tv_shop_name, item.shop_name)
            .setText(R.id.tv_amount_left, "￥${item.amount_left}")
            .setText(R.id.tv_cash_left, "￥${item.cash_left}")
        GlideUtils.loadImage(context, item.shop_logo, holder.getView<QMUIRadiusImageView>(R.id.iv_shop_avatar))
    }
}
