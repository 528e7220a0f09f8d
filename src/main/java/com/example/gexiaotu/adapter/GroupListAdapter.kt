/*
 * Lists GroupListModel entries in group_list_item with the user name, the update time behind a
 * label and an avatar loaded by Picasso. The iv_ok mark is shown only for some entries.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.GroupListModel
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.squareup.picasso.Picasso

class GroupListAdapter : BaseQuickAdapter<GroupListModel, BaseViewHolder>(
    R.layout.group_list_item
), LoadMoreModule {


    override fun convert(holder: BaseViewHolder, item: GroupListModel) {
        // Any flag_winner other than the exact string "1", including null, hides iv_ok with GONE.
        // Because each bind sets it again, recycled rows never keep an old mark.
        holder.setText(R.id.name, item.u_name)
            .setText(R.id.time, "参团时间：" + item.updateTime).setGone(R.id.iv_ok, item.flag_winner!="1")
        val load = Picasso.get().load(item.u_headimgurl)
        load.into(holder.getView<QMUIRadiusImageView>(R.id.iv))
    }
}
