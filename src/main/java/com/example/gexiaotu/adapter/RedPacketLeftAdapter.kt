/*
 * Binds red packets to red_packet_left_item rows, showing the amount, the share progress and the
 * date. It then picks a type icon from typeID and styles a status label from robFlag. Both choices
 * set the view only for the listed codes.
 */
package com.example.gexiaotu.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.RedPacketListModel

class RedPacketLeftAdapter :
    BaseQuickAdapter<RedPacketListModel, BaseViewHolder>(R.layout.red_packet_left_item),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: RedPacketListModel) {
        holder.setText(R.id.tv_red_packet_amount, item.amount)
            .setText(R.id.tv_red_packet_share_count, item.progress)
            .setText(R.id.tv_red_packet_date, item.createTime)
        // typeID "1", "2" and "3" map to the three red_packet_type_icon images; any other value
        // sets no image, so the view keeps whatever a recycled holder showed before.
        when (item.typeID) {
            "1" -> holder.setImageResource(R.id.iv_red_packet_type, R.mipmap.red_packet_type_icon_1)
            "2" -> holder.setImageResource(R.id.iv_red_packet_type, R.mipmap.red_packet_type_icon_2)
            "3" -> holder.setImageResource(R.id.iv_red_packet_type, R.mipmap.red_packet_type_icon_3)
        }
        // robFlag picks the label: "0" gives white "转发" on a solid red shape, "1" gives gray "已失效"
        // on a solid gray shape, and "2" gives red "已领完" on a red outline shape. Other values
        // leave the text, color and background untouched.
        when (item.robFlag) {
            "0" -> holder.setTextColor(R.id.tv_red_packet_share_tips, Color.WHITE)
                .setText(R.id.tv_red_packet_share_tips, "转发")
                .setBackgroundResource(
                    R.id.tv_red_packet_share_tips,
                    R.drawable.shape_solid_btn_red_packet_corner_5
                )
            "1" -> holder.setTextColor(R.id.tv_red_packet_share_tips, Color.parseColor("#606060"))
                .setText(R.id.tv_red_packet_share_tips, "已失效")
                .setBackgroundResource(
                    R.id.tv_red_packet_share_tips,
                    R.drawable.shape_solid_btn_gray_packet_corner_5
                )
            "2" -> holder.setTextColor(R.id.tv_red_packet_share_tips, Color.parseColor("#E9484E"))
                .setText(R.id.tv_red_packet_share_tips, "已领完")
                .setBackgroundResource(
                    R.id.tv_red_packet_share_tips,
                    R.drawable.shape_stroke_btn_red_packet_corner_5
                )
        }

    }
}
