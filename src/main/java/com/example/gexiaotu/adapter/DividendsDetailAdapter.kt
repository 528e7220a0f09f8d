/*
 * Binds DividendsDetailModel entries into the balance_detail_item layout, showing createtime,
 * type_name and amount in the time, name and tv_bank_pay views.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.DividendsDetailModel

class DividendsDetailAdapter : BaseQuickAdapter<DividendsDetailModel, BaseViewHolder>(R.layout.balance_detail_item),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: DividendsDetailModel) {
        // All three values are written unchanged, with no currency prefix added.
        holder
            .setText(R.id.tv_time, item.createtime)
            .setText(R.id.tv_name, item.type_name)
            .setText(R.id.tv_bank_pay, item.amount)
    }
}
