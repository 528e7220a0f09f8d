/*
 * Shows participant avatars for a PinDetailModel. Each image loads through Picasso from
 * u_headimgurl, or falls back to the local pin_user picture when that URL is null or empty.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.PinDetailModel
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.squareup.picasso.Picasso

class PinDetailImageAdapter :
    BaseQuickAdapter<PinDetailModel.UserImgsBean, BaseViewHolder>(R.layout.pin_detail_image_item),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: PinDetailModel.UserImgsBean) {
        var iv = holder.getView<QMUIRadiusImageView>(R.id.iv)
        if (item.u_headimgurl.isNullOrEmpty()){
            iv.setImageResource(R.mipmap.pin_user)
        }else{
            Picasso.get().load(item.u_headimgurl).into(iv)
        }
        // The tv_num badge appears only on the sixth avatar, at position 5, and every other row
        // hides it.
        holder.setGone(R.id.tv_num, holder.layoutPosition != 5)
    }
}
