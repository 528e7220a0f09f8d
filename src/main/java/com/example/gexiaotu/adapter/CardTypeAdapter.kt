/*
 * Shows card templates as picture rows, each loaded by Picasso from template_pic, with a check
 * mark on every item whose isOpen flag is set.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.BusCardTemplatesModel
import com.squareup.picasso.Picasso
import android.widget.ImageView

class CardTypeAdapter : BaseQuickAdapter<BusCardTemplatesModel, BaseViewHolder>(R.layout.card_type_item),
    LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: BusCardTemplatesModel) {
        Picasso.get().load(item.template_pic).into(helper.getView(R.id.iv)as ImageView)
        // setGone with true removes the mark entirely, so only items whose isOpen is true show it.
        helper.setGone(R.id.iv_check,!item.isOpen)
    }
}
