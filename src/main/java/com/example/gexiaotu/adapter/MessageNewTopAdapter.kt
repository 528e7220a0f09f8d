/*
 * Draws a row of message categories, each with a name and an icon, and marks open ones by isOpen.
 */
package com.example.gexiaotu.adapter

import android.graphics.Color

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.GetBankDictBean

class MessageNewTopAdapter : BaseQuickAdapter<GetBankDictBean, BaseViewHolder>(R.layout.message_new_top_item), LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: GetBankDictBean) {

        // isOpen sets both text colour and icon together. An open item gets white text and
        // message_class_2, a closed one black text and message_class_1.
        holder.setText(R.id.tv,item.codeName)
                .setTextColor(R.id.tv,if (item.isOpen) Color.WHITE else Color.BLACK)
                .setImageResource(R.id.icon,if (item.isOpen) R.mipmap.message_class_2 else R.mipmap.message_class_1)
    }


}
