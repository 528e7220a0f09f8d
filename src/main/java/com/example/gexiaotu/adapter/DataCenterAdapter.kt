/*
 * Renders each month group as a date header over a nested list of its detail rows.
 */
package com.example.gexiaotu.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.DataCenterModel

/**
 * One settlement group of the month: its date and, below it, its label/amount rows
 * (DataCenterDetailAdapter).
 */
open class DataCenterAdapter :
    BaseQuickAdapter<DataCenterModel.LDataBean, BaseViewHolder>(R.layout.data_center_item) {
    override fun convert(holder: BaseViewHolder, item: DataCenterModel.LDataBean) {
        holder.setText(R.id.tv_date, item.date)
        val rv = holder.getView<RecyclerView>(R.id.rv_detail)
        // A new inner adapter and layout manager are created on every bind, so a recycled row gets
        // fresh ones. Nested scrolling is off so that only the outer list scrolls.
        val detailAdapter = DataCenterDetailAdapter()
        rv.layoutManager = LinearLayoutManager(context)
        rv.isNestedScrollingEnabled = false
        rv.adapter = detailAdapter
        detailAdapter.setList(item.data)
    }
}
