/*
 * Shows one EarningListModel per earning_list_item row: months in tv_time, amount_team in tv_team
 * and amount_my in tv_my, all as given with no formatting.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.EarningListModel

class EarningListAdapter : BaseQuickAdapter<EarningListModel, BaseViewHolder>(R.layout.earning_list_item),LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: EarningListModel) {
        holder.setText(R.id.tv_time,item.months)
            .setText(R.id.tv_team,item.amount_team)
            .setText(R.id.tv_my,item.amount_my)
    }
}
