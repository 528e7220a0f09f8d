/*
 * Renders a clerk's sales tasks: the title, the note, an icon loaded by Glide and a completion
 * marker chosen from the complete flag. The divider under a row is hidden on the last row, so the
 * list ends without a trailing line.
 */
package com.example.gexiaotu.adapter

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.ApplyClerkModel

class ClerkTaskAdapter : BaseQuickAdapter<ApplyClerkModel.SalesInfoBean, BaseViewHolder>(R.layout.clerk_task_item),
    LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: ApplyClerkModel.SalesInfoBean) {
        helper.setText(R.id.tv_awaken_title,item.title)
            .setText(R.id.tv_awaken_num,item.note)
            .setGone(R.id.tv_awaken_type,item.complete=="1")
            .setGone(R.id.iv_success,item.complete=="0")
        val glide: RequestBuilder<Drawable> = Glide.with(context).load(item.imgUrl)
        glide.into(helper.getView(R.id.iv_bot_1)as ImageView)
        // Comparing layoutPosition with data.size-1 lets only the final item drop its divider. The
        // else branch restores the divider for recycled views.
        if (helper.layoutPosition==data.size-1){
            helper.setGone(R.id.view_line,true)
        } else {
            helper.setGone(R.id.view_line,false)
        }
    }
}
