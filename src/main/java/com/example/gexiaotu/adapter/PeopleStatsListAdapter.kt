/*
 * Fills each statistics row from a PeopleStatsModel with its time, person count, new-person count
 * and quantity, passing the strings through as they are.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.PeopleStatsModel

class PeopleStatsListAdapter : BaseQuickAdapter<PeopleStatsModel, BaseViewHolder>(
    R.layout.item_people_stats), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: PeopleStatsModel) {
        holder.setText(R.id.tv_time, item.times)
              .setText(R.id.tv_persons, item.persons)
              .setText(R.id.tv_new_persons, item.new_persons)
              .setText(R.id.tv_quantity, item.quantity)
    }
}
