package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.MainClassModel

/**
 * One shop category of the shopper home grid (2 rows x 5 per page), shown by its name.
 */
class UserMainPageAdapter :
    BaseQuickAdapter<MainClassModel.JaInfoBean, BaseViewHolder>(R.layout.user_main_page_item) {
    override fun convert(holder: BaseViewHolder, item: MainClassModel.JaInfoBean) {
        holder.setText(R.id.tv_name, item.cateName)
    }
}
