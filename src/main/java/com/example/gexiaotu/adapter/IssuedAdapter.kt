/*
 * Shows one issued_list_item row per CodeBrandListModel.InfoBean, showing only its qrcode text,
 * with paging through LoadMoreModule.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.CodeBrandListModel

class IssuedAdapter : BaseQuickAdapter<CodeBrandListModel.InfoBean, BaseViewHolder>(
    R.layout.issued_list_item
), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: CodeBrandListModel.InfoBean) {
        holder.setText(R.id.text, item.qrcode)
    }
}
