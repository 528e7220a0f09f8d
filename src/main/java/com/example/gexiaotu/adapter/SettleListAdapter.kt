/*
 * Binds each settlement to a row showing its period and its ￥-prefixed settle amount. A status
 * icon is picked from o_zt.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.SettleListModel

class SettleListAdapter :
    BaseQuickAdapter<SettleListModel.LSettleBean, BaseViewHolder>(R.layout.settle_list_item),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: SettleListModel.LSettleBean) {
        holder.setText(R.id.tv_time, item.period)
            .setText(R.id.tv_amount_left, "￥${item.settle_amount}")
        // o_zt "0" to "3" map in order to settle_type_1 through settle_type_4, so "2" shows
        // settle_type_3; other codes set no image.
        when (item.o_zt) {
            "0" -> holder.setImageResource(R.id.iv_settle_type, R.mipmap.settle_type_1)
            "1" -> holder.setImageResource(R.id.iv_settle_type, R.mipmap.settle_type_2)
            "2" -> holder.setImageResource(R.id.iv_settle_type, R.mipmap.settle_type_3)
            "3" -> holder.setImageResource(R.id.iv_settle_type, R.mipmap.settle_type_4)
        }


    }
}
