/*
 * Lists area names for a city picker and highlights each entry whose isOpen flag is set.
 */
package com.example.gexiaotu.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.DialogAddressListModel

class ChooseCityAdapter : BaseQuickAdapter<DialogAddressListModel, BaseViewHolder>(R.layout.choose_city_item),
    LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: DialogAddressListModel) {
        helper.setText(R.id.tv_title,item.areaName)
        // Selected rows get orange text and a visible marker view. Other rows get dark grey text,
        // and their marker is made invisible, so it still keeps its space.
        helper.setTextColor(R.id.tv_title, Color.parseColor(if (item.isOpen)"#EC782F" else "#333333"))
        helper.setVisible(R.id.view_select,item.isOpen)
    }
}
