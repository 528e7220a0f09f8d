/*
 * Binds image URL strings into rows. Each row's image loads through Picasso, or shows a bundled
 * placeholder when the string is empty. Only the row at layout position 3 shows its text view.
 * Every row after the first gets a negative start margin, so it overlaps the row before it.
 */
package com.example.gexiaotu.adapter

import android.text.TextUtils
import android.view.ViewGroup
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.squareup.picasso.Picasso

class PinListDetailImageAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.pin_list_detail_image_item), LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: String) {
        val iv = holder.getView<QMUIRadiusImageView>(R.id.iv)
        val layout = holder.getView<LinearLayout>(R.id.ll_item)
        if (TextUtils.isEmpty(item))
            iv.setImageResource(R.mipmap.pin_user)
        else
            Picasso.get().load(item).into(iv)
        // setGone(true) hides the view, so the text is visible only when layoutPosition equals 3,
        // the fourth row.
        holder.setGone(R.id.tv,holder.layoutPosition!=3)
        if (holder.layoutPosition>0){
            val layoutParams = layout.layoutParams as ViewGroup.MarginLayoutParams
            // A start margin of -10 pixels pulls each later row over its neighbour; e.g. the row
            // at position 2 starts 10 px inside the row at position 1.
            layoutParams.marginStart = -10
            layoutParams.topMargin = 0
            layoutParams.marginEnd = 0
            layoutParams.bottomMargin = 0
            layout.layoutParams = layoutParams
        }
    }
}
