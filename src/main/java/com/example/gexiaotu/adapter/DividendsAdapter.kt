/*
 * Binds DividendsModel records into dividends_list_item: the text fields are copied first, then
 * task_zt picks one of two styles for the status label, the fire icon and the status image.
 */
package com.example.gexiaotu.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.DividendsModel

class DividendsAdapter : BaseQuickAdapter<DividendsModel, BaseViewHolder>(R.layout.dividends_list_item), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: DividendsModel) {
        holder
            .setText(R.id.tv_order_number, "订单号：" + item.o_dh)
            .setText(R.id.tv_jf, item.total_money)
            .setText(R.id.tv_cs, item.send_count)
            .setText(R.id.tv_fh, item.send_money)
            .setText(R.id.tv_order_ctime, "创建时间：" + item.create_time)
        // Only the exact string "0" takes the first style; every other value, null included, falls
        // into the else branch.
        if (item.task_zt == "0") {
            holder
                .setText(R.id.tv_clock, "进行中")
                .setTextColor(R.id.tv_clock, Color.parseColor("#FB781D"))
                .setImageResource(R.id.iv_fire, R.mipmap.fire_icon)
                .setGone(R.id.iv_status, true)
        } else {
            // Each branch sets the same four views, so a recycled row never keeps the other
            // branch's text, color or icon; iv_status is GONE in the first branch and VISIBLE
            // here.
            holder
                .setText(R.id.tv_clock, "已完成")
                .setTextColor(R.id.tv_clock, Color.parseColor("#999999"))
                .setImageResource(R.id.iv_fire, R.mipmap.gray_fire)
                .setVisible(R.id.iv_status, true)
        }
    }
}
