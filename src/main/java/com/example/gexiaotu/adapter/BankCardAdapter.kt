/*
 * Binds bank cards, showing the bank name and the card number split into groups of four by
 * DeviceUtils.addSpacesEveryFourChars.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.BankCardModel
import com.example.gexiaotu.myUtils.DeviceUtils

class BankCardAdapter : BaseQuickAdapter<BankCardModel, BaseViewHolder>(R.layout.bank_card_item),
    LoadMoreModule{
    var type:String?=null
    override fun convert(holder: BaseViewHolder, item: BankCardModel) {
        holder.
        setText(R.id.tv_name,item.bankName).
        setText(R.id.tv_bank_number,DeviceUtils.addSpacesEveryFourChars("${item.bankNo}"))

        // When type is "1", the card gets the gold background and shows tv_bind_card; otherwise it
        // gets the bank background and hides it. Both branches set both views, so recycled rows
        // reset.
        if(type!="1"){
            holder.setBackgroundResource(R.id.cl_bank_card_item,R.drawable.shape_solid_bank_corner).setGone(R.id.tv_bind_card,true)
        }else{
            holder.setBackgroundResource(R.id.cl_bank_card_item,R.drawable.shape_solid_gold_corner).setVisible(R.id.tv_bind_card,true)
        }
    }
}
