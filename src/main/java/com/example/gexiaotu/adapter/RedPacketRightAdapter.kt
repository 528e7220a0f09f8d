/*
 * Binds red packets to red_packet_right_item rows, showing the amount, r_name and the date with
 * "领取" appended. A type icon is chosen from typeID, as in RedPacketLeftAdapter.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.RedPacketListModel

class RedPacketRightAdapter :
    BaseQuickAdapter<RedPacketListModel, BaseViewHolder>(R.layout.red_packet_right_item),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: RedPacketListModel) {
        // createTime is followed by 领取 with no space, so a createTime of "10:30" reads "10:30领取".
        holder.setText(R.id.tv_red_packet_amount, item.amount)
            .setText(R.id.tv_manager_name, item.r_name)
            .setText(R.id.tv_red_packet_date, "${item.createTime}领取")
        // Only "1" to "3" set an icon; other codes leave the recycled image in place.
        when (item.typeID) {
            "1" -> holder.setImageResource(R.id.iv_red_packet_type, R.mipmap.red_packet_type_icon_1)
            "2" -> holder.setImageResource(R.id.iv_red_packet_type, R.mipmap.red_packet_type_icon_2)
            "3" -> holder.setImageResource(R.id.iv_red_packet_type, R.mipmap.red_packet_type_icon_3)
        }

    }
}
