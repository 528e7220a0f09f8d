/*
 * Shows card template backgrounds, loading background_pic through Picasso.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.BusCardTemplatesModel
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.squareup.picasso.Picasso

class CardBackgroundAdapter : BaseQuickAdapter<BusCardTemplatesModel, BaseViewHolder>(R.layout.card_background_item),
    LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: BusCardTemplatesModel) {
        val iv = holder.getView<QMUIRadiusImageView>(R.id.iv)
        Picasso.get().load(item.background_pic).into(iv)

        // The select mark shows when isOpen is true, and iv_diy shows only on the last item: with
        // 4 templates, only layoutPosition 3 shows it.
        holder.setGone(R.id.iv_select,!item.isOpen).setGone(R.id.iv_diy,holder.layoutPosition!=(data.size-1))

    }
}
