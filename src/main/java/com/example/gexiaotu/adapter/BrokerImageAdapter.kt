/*
 * Draws a number as a row of digit images, one list item per character. Each item is a
 * one-character string: "." and "0" to "9" each select their own mipmap image. For the list "1",
 * ".", "5", three images show 1.5.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R

class BrokerImageAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.broker_image_item),
    LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: String) {

        // Any other string sets no image, so a recycled holder keeps the digit it showed before.
        when(item){
            "."-> holder.setImageResource(R.id.iv_broker_number,R.mipmap.num_dian)
            "0"-> holder.setImageResource(R.id.iv_broker_number,R.mipmap.num_0)
            "1"->holder.setImageResource(R.id.iv_broker_number,R.mipmap.num_1)
            "2"->holder.setImageResource(R.id.iv_broker_number,R.mipmap.num_2)
            "3"->holder.setImageResource(R.id.iv_broker_number,R.mipmap.num_3)
            "4"->holder.setImageResource(R.id.iv_broker_number,R.mipmap.num_4)
            "5"-> holder.setImageResource(R.id.iv_broker_number,R.mipmap.num_5)
            "6"->holder.setImageResource(R.id.iv_broker_number,R.mipmap.num_6)
            "7"->holder.setImageResource(R.id.iv_broker_number,R.mipmap.num_7)
            "8"->holder.setImageResource(R.id.iv_broker_number,R.mipmap.num_8)
            "9"->holder.setImageResource(R.id.iv_broker_number,R.mipmap.num_9)

        }
    }
}
