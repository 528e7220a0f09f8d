/*
 * Lists members from VipListModel. Each row shows the name, join time and a status icon, and the
 * avatar is loaded through GlideUtils.loadAvatar.
 */
package com.example.gexiaotu.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.VipListModel
import com.example.gexiaotu.myUtils.GlideUtils

class VipListAdapter :
    BaseQuickAdapter<VipListModel, BaseViewHolder>(R.layout.vip_list_item),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: VipListModel) {
        holder.setText(R.id.tv_shop_name, item.u_name)
            .setText(R.id.tv_join_time, "加入时间：" + item.addTime)

        // m_type 1 selects the vip icon. Any other value, including 0 or unexpected codes, falls
        // back to the fans icon.
        holder.setImageResource(R.id.iv_status, if (item.m_type == 1) R.mipmap.iv_vip else R.mipmap.iv_fans)
        val u_headimgurl = item.u_headimgurl
        val imageView = holder.getView<ImageView>(R.id.iv_shop_logo)
        // loadAvatar is used here instead of loadImage, unlike the other adapters' pictures.
        GlideUtils.loadAvatar(context, u_headimgurl, imageView)
    }

}
