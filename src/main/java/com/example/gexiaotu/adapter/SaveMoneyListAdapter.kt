/*
 * Binds stored-value ledger rows, showing the time, the note and a signed recharge amount, with
 * the voucher change in brackets.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.SaveMoneyListModel

class SaveMoneyListAdapter : BaseQuickAdapter<SaveMoneyListModel, BaseViewHolder>(R.layout.save_money_list_item), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: SaveMoneyListModel) {
        // Only direction "1" gives "+"; anything else, null included, gives "-". With direction
        // "1", amount "100" and cash_amount "20", the row reads "+100充值金" and "(+20代金券)".
        holder.setText(R.id.tv_time,item.createTime)
            .setText(R.id.tv_name,item.note)
            .setText(R.id.tv_amount_left,
                (if (item.direction == "1") "+" else "-")+ "${item.amount}充值金")
            .setText(R.id.tv_text,
                "("+ (if (item.direction == "1") "+" else "-") + "${item.cash_amount}代金券)")
    }
}
