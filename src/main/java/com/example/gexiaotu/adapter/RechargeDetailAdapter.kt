/*
 * Binds recharge records. When the adapter's type is "1", each row also shows a header with the
 * shop name and logo; otherwise the header is hidden. Every row shows the time, note, amount and
 * voucher amount.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.RechargeDetailModel
import com.example.gexiaotu.myUtils.GlideUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class RechargeDetailAdapter : BaseQuickAdapter<RechargeDetailModel, BaseViewHolder>(R.layout.recharge_detail_item), LoadMoreModule{
    /**
     * type is read on each bind, so a change reaches only rows bound after it unless the list is
     * redrawn.
     */
    var type: String? = null

    override fun convert(holder: BaseViewHolder, item: RechargeDetailModel) {
        if (type == "1") {
            holder.setVisible(R.id.ll_top,true)
                .setText(R.id.tv_shop_name,item.shop_name)
            GlideUtils.loadImage(context, item.shop_logo, holder.getView<QMUIRadiusImageView>(R.id.iv))
        } else {
            holder.setGone(R.id.ll_top,true)
        }

        // The amount is followed by the recharge-money suffix, and the voucher amount is wrapped
        // in parentheses; e.g. 100 and 20 give "100充值金" and "(20代金券)".
        holder.setText(R.id.tv_time, item.createTime)
            .setText(R.id.tv_no, item.note)
            .setText(R.id.tv_cash, "${item.amount}充值金")
            .setText(R.id.tv_bank_pay, "("+item.cash_amount+"代金券)")
    }

}
