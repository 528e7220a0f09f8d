/*
 * Draws a shipment-tracking timeline, one row per status entry with its time and status text. The
 * row's adapter position picks the node icon, which connector lines show, and the text colors. The
 * top entry is highlighted, the bottom entry drops its lower line, and middle entries show both
 * lines.
 */
package com.example.gexiaotu.adapter

import android.graphics.Color

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.WuliuBean

class WuliuAdapter : BaseQuickAdapter<WuliuBean.ListBean, BaseViewHolder>(R.layout.item_wuliu_layout),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: WuliuBean.ListBean) {
        holder.setText(R.id.time_tv, item.time)
            .setText(R.id.info_tv, item.status)
        val adapterPosition = holder.adapterPosition
        // The branches are checked in order. With a single entry, position 0 equals both 0 and
        // data.size - 1, so the first branch wins: the highlighted icon with line2 shown and line1
        // gone.
        when (adapterPosition) {
            0 -> {
                holder.setImageResource(R.id.option_icon_img, R.mipmap.option_icon_s)
                holder.setVisible(R.id.line2, true)
                holder.setGone(R.id.line1, true)
                // Only the top row gets a separate info text color; every other row uses the same
                // grey for both texts.
                holder.setTextColor(R.id.info_tv, Color.parseColor("#EB652A"))
                holder.setTextColor(R.id.time_tv, Color.parseColor("#999999"))
            }
            // This branch catches the last row, e.g. position 4 when data holds 5 entries.
            data.size - 1 -> {
                holder.setImageResource(R.id.option_icon_img, R.mipmap.option_icon_n)
                holder.setGone(R.id.line2, true)
                holder.setVisible(R.id.line1, true)
                holder.setTextColor(R.id.info_tv, Color.parseColor("#999999"))
                holder.setTextColor(R.id.time_tv, Color.parseColor("#999999"))
            }
            else -> {
                holder.setImageResource(R.id.option_icon_img, R.mipmap.option_icon_n)
                holder.setVisible(R.id.line2, true)
                holder.setVisible(R.id.line1, true)
                holder.setTextColor(R.id.info_tv, Color.parseColor("#999999"))
                holder.setTextColor(R.id.time_tv, Color.parseColor("#999999"))
            }
        }
    }


}
