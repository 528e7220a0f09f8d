/*
 * Shows a list of plain strings, each as one subsidy amount row.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R

class SubsidyAdapter :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.subsidy_item),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: String) {
        // The item string is shown unchanged, with no formatting or currency sign.
        holder.setText(R.id.tv_subsidy_amount, item)
    }
}
