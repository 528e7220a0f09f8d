/*
 * Shows each top-up option as its amount and a line naming the voucher it gives; for example,
 * give_cash "50" reads "赠送¥50代金券".
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.ShopGiveCashModel

class ShopGiveCashAdapter : BaseQuickAdapter<ShopGiveCashModel, BaseViewHolder>(R.layout.give_cash_item), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: ShopGiveCashModel) {
        holder.setText(R.id.tv_cash,item.amount)
            .setText(R.id.tv_give_cash,"赠送¥${item.give_cash}代金券")
    }
}
