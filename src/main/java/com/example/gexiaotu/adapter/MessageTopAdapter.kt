/*
 * Draws message category tabs, each a single text label, and marks open ones by isOpen.
 */
package com.example.gexiaotu.adapter

import android.graphics.Color

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.GetBankDictBean

class MessageTopAdapter : BaseQuickAdapter<GetBankDictBean, BaseViewHolder>(R.layout.message_top_item), LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: GetBankDictBean) {
        // isOpen sets both the text colour and the background. Open gives white text on
        // shape_solid_org_corner_5, closed gives grey #999999 text on shape_solid_f7_corner_5.
        holder.setText(R.id.tv,item.codeName)
                .setTextColor(R.id.tv,Color.parseColor(if (item.isOpen) "#ffffff" else "#999999"))
                .setBackgroundResource(R.id.tv,if (item.isOpen) R.drawable.shape_solid_org_corner_5 else R.drawable.shape_solid_f7_corner_5)
    }


}
