/*
 * Binds withdrawal records into rows of a list that can load more: time, title, the amount
 * prefixed with "￥" and the status name. The status code o_zt then sets the status text color.
 * Only code "2" shows the logistics block, filled with item.note.
 */
package com.example.gexiaotu.adapter

import android.graphics.Color

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.WithdrawalDetailModel

class WithdrawalDetailAdapter :
    BaseQuickAdapter<WithdrawalDetailModel, BaseViewHolder>(R.layout.withdrawal_detail_item),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: WithdrawalDetailModel) {
        holder.setText(R.id.tv_time,item.start_date).setText(R.id.tv_ttll,item.title).setText(R.id.tv_price,"￥"+item.amount).setText(R.id.tv_bank_pay,item.o_ztName)
        // Codes other than "0", "1" and "2" match no branch, so color and block visibility are
        // left as the recycled view had them.
        when(item.o_zt){
            "0"->{holder.setTextColor(R.id.tv_bank_pay, Color.parseColor("#FF8103"));holder.setGone(R.id.ll_logistics,true)}
            "1"->{holder.setTextColor(R.id.tv_bank_pay, Color.parseColor("#00A22C"));holder.setGone(R.id.ll_logistics,true)}
            "2"->{holder.setText(R.id.tv_logistics_order,item.note);holder.setTextColor(R.id.tv_bank_pay, Color.parseColor("#EB0000"));holder.setVisible(R.id.ll_logistics,true)}
        }

    }
}
