/*
 * Binds each category bean of ClassifyListModel to a classify_list_item row, showing only its
 * cateName, while LoadMoreModule adds paged loading to the list.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.ClassifyListModel

class ClassifyListAdapter : BaseQuickAdapter<ClassifyListModel.LClassifyBean, BaseViewHolder>(R.layout.classify_list_item),
    LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: ClassifyListModel.LClassifyBean) {
        helper.setText(R.id.tv_title,item.cateName)
    }
}
