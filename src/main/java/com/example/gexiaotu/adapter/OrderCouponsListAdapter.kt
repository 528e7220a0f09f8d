/*
 * Binds MyCouponsListModel into order_coupons_list_item, showing the threshold or cap, an optional
 * note, an optional reason the coupon cannot be used, and a checked or unchecked mark taken from
 * isOpen.
 */
package com.example.gexiaotu.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.MyCouponsListModel

class OrderCouponsListAdapter : BaseQuickAdapter<MyCouponsListModel, BaseViewHolder>(R.layout.order_coupons_list_item), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: MyCouponsListModel) {
        holder.setText(R.id.tv_count, item.amount)
            .setText(R.id.tv_need, if (item.dis_type == "1") item.limit else item.highest)
            .setImageResource(R.id.iv_type, if (item.dis_type == "1") R.mipmap.iv_mj else R.mipmap.iv_zk)
            .setGone(R.id.tv_fh, item.dis_type != "1")
            .setGone(R.id.tv_beizhu, item.note.isNullOrEmpty())
            .setGone(R.id.tv_error, item.usable_note.isNullOrEmpty())
            .setGone(R.id.tv_zhe, item.dis_type != "2")
            .setText(R.id.tv_name, item.v_name)
            .setText(R.id.tv_beizhu, "备注：${item.note}")
            .setText(R.id.tv_error, "不可以原因：${item.usable_note}")
            .setText(R.id.tv_order_num, item.shop_name)
            .setText(R.id.tv_time, "活动时间：${item.end_time}")
            .setText(R.id.tv_fw, "使用范围：${item.use_show}")
            .setImageResource(R.id.iv_check, if (item.isOpen) R.mipmap.coupons_check else R.mipmap.coupons_uncheck)
        // The background follows the same note test, so a row without a note gets the rounded
        // drawable and a row with a note gets a flat #FFE6BC fill.
        if (item.note.isNullOrEmpty()){
            holder.setBackgroundResource(R.id.ll_bg,R.drawable.shape_solid_left_bot_corner_10)
        }else{
            holder.setBackgroundColor(R.id.ll_bg,Color.parseColor("#FFE6BC"))
        }
    }
}
