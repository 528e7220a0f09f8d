/*
 * Binds each data-center detail bean to a row that pairs its textValue label with its amount, both
 * shown as given without formatting, while LoadMoreModule supports paged loading.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.DataCenterModel

class DataCenterDetailAdapter : BaseQuickAdapter<DataCenterModel.LDataBean.DataBean, BaseViewHolder>(R.layout.data_center_detail_item),
    LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: DataCenterModel.LDataBean.DataBean) {
        helper.setText(R.id.tv_profit_total_title,item.textValue)
            .setText(R.id.tv_profit_total,item.amount)

    }
}
