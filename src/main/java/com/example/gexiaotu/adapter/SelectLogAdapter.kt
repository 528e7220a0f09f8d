/*
 * Lists plain strings as selectable rows, each with a divider under it except the last.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R

/**
 *  日志选择框
 * */
class SelectLogAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.select_list_item),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_content, item)
        // The else branch makes the divider visible again, because a recycled holder may come from
        // the former last row.
        if (holder.layoutPosition == data.size -1) holder.setGone(R.id.view_line,true) else holder.setVisible(R.id.view_line,true)
    }

}
