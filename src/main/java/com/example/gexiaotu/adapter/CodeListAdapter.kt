/*
 * Lists payment QR codes with their number and subsidy rate, and marks the default one.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.CodeListModel

class CodeListAdapter : BaseQuickAdapter<CodeListModel, BaseViewHolder>(R.layout.code_list_item),
    LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: CodeListModel) {
        // subsidy_rate is a string, so "3" becomes "3%". The default badge shows only when
        // is_default equals "1".
        helper.setText(R.id.tv_number,item.qrcode)
            .setText(R.id.tv_ratio,item.subsidy_rate+"%")
            .setGone(R.id.iv_default_code,item.is_default!="1")
    }
}
