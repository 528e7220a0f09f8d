/*
 * Shows money statistics rows with a period label, an amount and a count, all taken as given.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.MoneyStatsModel

class MoneyStatsListAdapter : BaseQuickAdapter<MoneyStatsModel, BaseViewHolder>(R.layout.item_money_stats), LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: MoneyStatsModel) {
        // times goes into tv_type. The three values are shown without formatting.
        holder.setText(R.id.tv_type,item.times)
            .setText(R.id.tv_money,item.amount)
            .setText(R.id.tv_nums,item.nums)


    }


}
