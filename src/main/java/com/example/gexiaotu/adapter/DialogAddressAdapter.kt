/*
 * Shows each DialogAddressListModel as one name row whose styling depends on isOpen.
 */
package com.example.gexiaotu.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.DialogAddressListModel

class DialogAddressAdapter : BaseQuickAdapter<DialogAddressListModel, BaseViewHolder>(R.layout.dialog_address_item), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: DialogAddressListModel) {
        holder.setText(R.id.tv_name, item.areaName)
        // Both branches set a color, so a recycled row never keeps the previous item's color.
        holder.setTextColor(R.id.tv_name, Color.parseColor(if (item.isOpen) "#F2761E" else "#333333"))
        // When isOpen is false the line view becomes invisible but still takes up its layout
        // space.
        holder.setVisible(R.id.view_line, item.isOpen)
    }
}
