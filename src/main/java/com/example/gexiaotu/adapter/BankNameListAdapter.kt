/*
 * Binds each bank entry, which may be null, to a row showing its name and logo.
 */
package com.example.gexiaotu.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.GetBankDictBean
import com.example.gexiaotu.myUtils.GlideUtils

/**
 * One bank of the bank list: its logo and name.
 */
class BankNameListAdapter :
    BaseQuickAdapter<GetBankDictBean?, BaseViewHolder>(R.layout.bank_name_list_item) {
    override fun convert(holder: BaseViewHolder, item: GetBankDictBean?) {
        holder.setText(R.id.tv_bank_name, item?.codeName)
        // The logo comes from pic1 and falls back to u_pic only when pic1 is null; an empty pic1
        // is still used.
        GlideUtils.loadImage(context, item?.pic1 ?: item?.u_pic, holder.getView<ImageView>(R.id.iv_bank_logo))
    }
}
