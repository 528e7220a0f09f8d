/*
 * Renders one summary card per ShopPartakeListModel. It shows the shop name, split rate, contact
 * name and phone, and three settlement totals: overall, this month and last month.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.ShopPartakeListModel

class ShopPartakeListAdapter :
    BaseQuickAdapter<ShopPartakeListModel, BaseViewHolder>(R.layout.shop_partake_list_item),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: ShopPartakeListModel) {
        holder.setText(R.id.tv_shop_title, item.shop_name)
            .setText(R.id.tv_shop_tag_1, item.splits_rate + "%")
            .setText(R.id.tv_shop_partake_name, "姓名：" + item.linkname)
            .setText(R.id.tv_shop_partake_phone, "电话：" + item.telephone)
            .setText(R.id.tv_all_settlement, item.total_amount)
            .setText(R.id.tv_this_month_settlement, item.this_amount)
            .setText(R.id.tv_last_month_settlement, item.last_amount)
    }

}
