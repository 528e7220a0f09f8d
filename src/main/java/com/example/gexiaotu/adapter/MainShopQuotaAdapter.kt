/*
 * Shows each voucher of a shop's detail in one of two layouts held by the same row. `is_draw()`
 * picks the layout and `dis_type` picks the wording. Both layouts are set visible or gone on every
 * bind, so a recycled row never shows both.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.MainShopDetailModel

class MainShopQuotaAdapter :
    BaseQuickAdapter<MainShopDetailModel.LVoucherBean, BaseViewHolder>(R.layout.main_shop_quota_item),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: MainShopDetailModel.LVoucherBean) {

        // "1" shows `cl_quota_item` with amount and limit. Any other value, null included, shows
        // `cl_quota_item2` with the amount only.
        if (item.is_draw() == "1") {
            holder.setVisible(R.id.cl_quota_item, true).setGone(R.id.cl_quota_item2, true)
            // `dis_type` "1" treats `v_amount` as money and any other value as a discount. For
            // example, amount "20" gives "￥20 " followed by `v_limit`, or "20折" plus `v_limit`.
            if (item.dis_type == "1") {
                holder.setText(R.id.tv_quota, "￥" + item.v_amount + " " + item.v_limit)
            } else {
                holder.setText(R.id.tv_quota, item.v_amount + "折" + item.v_limit)
            }
        } else {
            holder.setGone(R.id.cl_quota_item, true).setVisible(R.id.cl_quota_item2, true)
            if (item.dis_type == "1") {
                holder.setText(R.id.tv_quota2, item.v_amount + "元")
            } else {
                holder.setText(R.id.tv_quota2, item.v_amount + "折")
            }
        }

    }
}
