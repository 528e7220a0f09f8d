/*
 * Binds avatar URLs into overlapping images. Each URL loads through Picasso, and every image after
 * the first is shifted left so it covers part of the image before it.
 */
package com.example.gexiaotu.adapter

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.squareup.picasso.Picasso

class PinUserImageAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.pin_user_image_item), LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: String) {
        val iv = holder.getView<QMUIRadiusImageView>(R.id.iv)
        Picasso.get().load(item).into(iv)
        // Both branches set leftMargin, so a holder recycled to position 0 drops the overlap it
        // had elsewhere: position 0 gets 0, and positions 1 and up get -20 pixels.
        if (holder.layoutPosition>0){
            val layoutParams = iv.layoutParams as RecyclerView.LayoutParams
            layoutParams.leftMargin = -20
            iv.layoutParams = layoutParams
        } else {
            val layoutParams = iv.layoutParams as RecyclerView.LayoutParams
            layoutParams.leftMargin = 0
            iv.layoutParams = layoutParams
        }
    }
}
