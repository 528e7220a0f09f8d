/*
 * Binds each balance change to a balance_detail_item row, showing its createtime, note and amount
 * as given, with no prefix or sign added.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.BalanceDetailModel

class ShopBalanceDetailAdapter :
    BaseQuickAdapter<BalanceDetailModel, BaseViewHolder>(R.layout.balance_detail_item),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: BalanceDetailModel) {
        // Unlike the ￥-prefixed adapters, amount is shown raw, so any sign or symbol must come
        // from the data.
        holder.setText(R.id.tv_time, item.createtime)
            .setText(R.id.tv_name, item.note)
            .setText(R.id.tv_bank_pay, item.amount)


    }
}
