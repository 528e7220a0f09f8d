/*
 * Shows a row of head images from HeadimgsBean, loaded through Picasso and overlapped by a
 * negative left margin.
 */
package com.example.gexiaotu.adapter

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.UserCardInfoModel
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.squareup.picasso.Picasso

class CardLookAdapter : BaseQuickAdapter<UserCardInfoModel.HeadimgsBean, BaseViewHolder>(R.layout.card_look_list_item),
    LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: UserCardInfoModel.HeadimgsBean) {
        val iv = holder.getView<QMUIRadiusImageView>(R.id.iv)
        Picasso.get().load(item.headimgurl).into(iv)
        // Each item after the first gets a left margin of -20 pixels, so it overlaps the one
        // before it. Position 0 is reset to 0 because holders are recycled. The cast needs iv to
        // be the root view of the item.
        if(holder.layoutPosition>0){
            val params = iv.layoutParams as RecyclerView.LayoutParams
            params.leftMargin=-20
            iv.layoutParams=params
        }else{
            val params = iv.layoutParams as RecyclerView.LayoutParams
            params.leftMargin=0
            iv.layoutParams=params
        }

    }
}
