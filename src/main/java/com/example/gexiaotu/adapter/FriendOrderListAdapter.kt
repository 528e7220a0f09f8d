/*
 * Binds UserOrderModel orders: five text fields, with total_pay followed by a fixed suffix, then
 * GlideUtils loads two images, the shop logo and the user's head image.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.UserOrderModel
import com.example.gexiaotu.myUtils.GlideUtils

class FriendOrderListAdapter : BaseQuickAdapter<UserOrderModel, BaseViewHolder>(R.layout.friend_order_list_item),LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: UserOrderModel) {
        // shop_name goes into the view with the order-number id, and u_name goes into
        // tv_real_name.
        holder.setText(R.id.tv_order_number,item.shop_name)
            .setText(R.id.tv_status,item.zt_name)
            .setText(R.id.tv_time,item.create_time)
            .setText(R.id.tv_real_name,item.u_name)
            .setText(R.id.tv_real_money,item.total_pay + "元")

        // Both image loads take their context from the row's itemView and not from the adapter's
        // context property.
        GlideUtils.loadImage(holder.itemView.context,item.shop_logo,holder.getView(R.id.iv_goods_bg))
        GlideUtils.loadAvatar(holder.itemView.context,item.u_headimgurl,holder.getView(R.id.iv_head))
    }
}
