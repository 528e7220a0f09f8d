/*
 * Binds one member to each save_list_item row, showing the name, the phone and the remaining
 * amount, cash and total, each with a ￥ prefix. An avatar is loaded through GlideUtils.loadAvatar.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.SaveListModel
import com.example.gexiaotu.myUtils.GlideUtils

class SaveListAdapter : BaseQuickAdapter<SaveListModel, BaseViewHolder>(R.layout.save_list_item), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: SaveListModel) {

        holder.setText(R.id.tv_name,item.u_name).setText(R.id.tv_phone,item.u_sj)
            .setText(R.id.tv_amount_left,"￥${item.amount_left}")
            .setText(R.id.tv_cash_left,"￥${item.cash_left}")
            .setText(R.id.tv_total_left,"￥${item.total_left}")

        // getView's type is inferred from loadAvatar's parameter, so iv_avatar must be of that
        // type or the cast fails.
        GlideUtils.loadAvatar(context,item.u_headimgurl,holder.getView(R.id.iv_avatar))
    }
}
