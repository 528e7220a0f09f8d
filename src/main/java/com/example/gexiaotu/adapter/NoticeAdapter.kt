/*
 * Binds NoticeModel into notice_list_item, where type "0" uses the unread-marker layout and any
 * other type, including null, uses the bottom-time layout.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.NoticeModel

//公告列表
class NoticeAdapter : BaseQuickAdapter<NoticeModel, BaseViewHolder>(R.layout.notice_list_item), LoadMoreModule {
    @set:JvmName("setTypeValue")
    var type: String? = null
    fun setType(type: String?) { this.type = type }

    override fun convert(holder: BaseViewHolder, item: NoticeModel) {
        holder.setText(R.id.tv_notice_title, item.title)
            .setText(R.id.tv_time, item.describe)
            .setText(R.id.tv_time_top, item.createdate)
        // In type "0" the unread marker is hidden only when is_read equals "1"; any other value,
        // including null, shows it.
        if (type == "0") {
            holder.setGone(R.id.iv_un_read, item.is_read == "1")
            holder.setGone(R.id.ll_bot_time, true)
        } else {
            holder.setGone(R.id.iv_un_read, true)
            holder.setVisible(R.id.ll_bot_time, true)
        }
    }
}
