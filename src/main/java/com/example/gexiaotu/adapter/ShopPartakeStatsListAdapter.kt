/*
 * Lists dated amount entries from ShopPartakeStatsModel. The times string goes to tv_partake_date,
 * and the amount gets a fullwidth currency sign.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.ShopPartakeStatsModel

class ShopPartakeStatsListAdapter :
    BaseQuickAdapter<ShopPartakeStatsModel, BaseViewHolder>(R.layout.shop_partake_stats_list_item),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: ShopPartakeStatsModel) {
        holder.setText(R.id.tv_partake_date, item.times)
            .setText(R.id.tv_partake_amount, "\uffe5" + item.amount)
    }

}
