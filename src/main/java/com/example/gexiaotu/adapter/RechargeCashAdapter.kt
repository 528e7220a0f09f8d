/*
 * Binds recharge options. Each row shows the amount, a line naming the bonus voucher value, and a
 * background image chosen by isOpen.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.ShopGiveCashModel

class RechargeCashAdapter : BaseQuickAdapter<ShopGiveCashModel, BaseViewHolder>(R.layout.recharge_cash_item), LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: ShopGiveCashModel) {
        holder.setText(R.id.tv_cash, item.amount.toString())
            .setText(R.id.tv_give_cash, "赠送¥" + item.give_cash.toString() + "代金券")
        // isOpen true selects give_cash_bg2 and false selects give_cash_bg3. Setting it on every
        // bind stops a recycled row from keeping another item's background.
        holder.setBackgroundResource(R.id.iv, if (item.isOpen) R.mipmap.give_cash_bg2 else R.mipmap.give_cash_bg3)
        
    }
}
