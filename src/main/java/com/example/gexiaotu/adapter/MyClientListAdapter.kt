/*
 * Binds each ClientListModel row of a paged client list into client_list_item, setting name, u_sj,
 * team size and join time as labelled text, loading the avatar through GlideUtils and picking a
 * level badge; LoadMoreModule lets the library's load-more support append further pages to this
 * adapter.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.ClientListModel
import com.example.gexiaotu.myUtils.GlideUtils

class MyClientListAdapter : BaseQuickAdapter<ClientListModel, BaseViewHolder>(R.layout.client_list_item), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: ClientListModel) {
        holder.setText(R.id.tv_name, item.u_name)
            .setText(R.id.tv_nickname, item.u_sj)
            .setText(R.id.tv_team_user, "团队人数：${item.team_count}")
            .setText(R.id.tv_time, "加入时间：${item.creat_time}")
        GlideUtils.loadImage(context, item.u_headimgurl, holder.getView(R.id.iv_head_portrait))
        // u_level is compared as a string, so only exactly "1" to "5" select a badge; for example
        // "3" sets level_3, while "03" or null sets none.
        when (item.u_level) {
            "1" -> holder.setImageResource(R.id.iv_user_level, R.mipmap.level_1)
            "2" -> holder.setImageResource(R.id.iv_user_level, R.mipmap.level_2)
            "3" -> holder.setImageResource(R.id.iv_user_level, R.mipmap.level_3)
            "4" -> holder.setImageResource(R.id.iv_user_level, R.mipmap.level_4)
            "5" -> holder.setImageResource(R.id.iv_user_level, R.mipmap.level_5)
        }
    }
}
