/*
 * Renders IssuedListModel users with the name, the u_sj value as the time text and an avatar
 * loaded through GlideUtils.loadAvatar. Rows can be appended in pages.
 */
package com.example.gexiaotu.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.IssuedListModel
import com.example.gexiaotu.myUtils.GlideUtils

class IssuedListAdapter : BaseQuickAdapter<IssuedListModel, BaseViewHolder>(
    R.layout.issued_user_list_item
), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: IssuedListModel) {
        holder.setText(R.id.name, item.u_name)
            .setText(R.id.time, item.u_sj)
        GlideUtils.loadAvatar(context, item.u_headimgurl, holder.getView<ImageView>(R.id.iv))
    }
}
