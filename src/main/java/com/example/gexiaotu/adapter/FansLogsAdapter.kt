/*
 * Fills fans_logs_item rows from FansLogsModel.InfoBean: order_time, note and total_amount show
 * unchanged in the time, name and tv_bank_pay views, through setText calls chained on the holder.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.FansLogsModel

class FansLogsAdapter : BaseQuickAdapter<FansLogsModel.InfoBean, BaseViewHolder>(R.layout.fans_logs_item),LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: FansLogsModel.InfoBean) {
        holder.setText(R.id.tv_time,item.order_time)
            .setText(R.id.tv_name,item.note)
            .setText(R.id.tv_bank_pay,item.total_amount)
    }
}
