/*
 * Binds each MyShopListModel into my_shop_list_item, driving most visibility from approve_state
 * and the caller-set type. Type "0" enables the share, split and edit actions and the share and
 * split badges, and type "1" enables the level badge. approve_state picks the status pill and
 * gates the tags, the add button and the rejection note. The if/else blocks below set both the
 * shown and the hidden case, so a recycled row does not keep the previous item's state.
 */
package com.example.gexiaotu.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.MyShopListModel
import com.example.gexiaotu.myUtils.GlideUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class MyShopListAdapter : BaseQuickAdapter<MyShopListModel, BaseViewHolder>(R.layout.my_shop_list_item), LoadMoreModule {
    /**
     * JvmName keeps the property setter from clashing on the JVM with the explicit
     * setType(String?) of the same signature.
     */
    @set:JvmName("setTypeValue")
    var type: String? = null
    fun setType(type: String?) { this.type = type }

    override fun convert(holder: BaseViewHolder, item: MyShopListModel) {
        holder.setText(R.id.tv_shop_name, item.shop_name)
            .setText(R.id.tv_shop_owner_name, "姓名：${item.linkname}")
            .setText(R.id.tv_shop_phone, "手机号：${item.telephone}")
            .setGone(R.id.ll_shop_tags, item.approve_state != 2)
            .setText(R.id.tv_total_price, "￥${item.total_pay}")
            .setText(R.id.tv_shop_tag_1, "${item.subsidy_rate}%")
            .setGone(R.id.iv_shop_bind, item.qrcode_flag != 0)
            .setGone(R.id.iv_shop_add, item.approve_state == 1 || item.approve_state == 2)
            .setGone(R.id.tv_error_message, item.approve_state != 3)
            .setText(R.id.tv_error_message, item.approve_note)
            .setText(R.id.tv_shop_tag_2, "${item.nums}笔")
            .setGone(R.id.ll_shop_address, type == "1")
        // The three actions need type "0" and approve_state 2 together; for example type "0" with
        // state 1 hides all three.
        if (type == "0") {
            holder.setGone(R.id.btn_shop_share, item.approve_state != 2)
                .setGone(R.id.btn_share_splits, item.approve_state != 2)
                .setGone(R.id.iv_shop_edit, item.approve_state != 2)
        } else {
            holder.setGone(R.id.btn_shop_share, true).setGone(R.id.btn_share_splits, true)
                .setGone(R.id.iv_shop_edit, true)
        }
        // Each badge needs its flag to equal 1 and the matching type; either condition failing
        // hides it.
        if (item.u_fig == 1 && type == "1"){
            holder.setVisible(R.id.iv_shop_level,true)
        }else{
            holder.setGone(R.id.iv_shop_level,true)
        }
        if(item.share_flag == 1 && type == "0"){
            holder.setVisible(R.id.iv_shop_share,true)
        }else{
            holder.setGone(R.id.iv_shop_share,true)
        }
        if(item.splits_flag == 1 && type == "0"){
            holder.setVisible(R.id.iv_shop_splits,true)
        }else{
            holder.setGone(R.id.iv_shop_splits,true)
        }
        // States 0 to 3 each set the status text, its colour and a matching rounded background
        // together, so all three stay consistent.
        when (item.approve_state) {
            0 -> {
                holder.setText(R.id.tv_shop_type, "未认证")
                    .setTextColor(R.id.tv_shop_type, Color.parseColor("#999999"))
                    .setBackgroundResource(R.id.tv_shop_type, R.drawable.shape_solid_f2_corner_35)
            }
            1 -> {
                holder.setText(R.id.tv_shop_type, "审核中")
                    .setTextColor(R.id.tv_shop_type, Color.parseColor("#506AF6"))
                    .setBackgroundResource(R.id.tv_shop_type, R.drawable.shape_solid_e3_corner_35)
            }
            2 -> {
                holder.setText(R.id.tv_shop_type, "已认证")
                    .setTextColor(R.id.tv_shop_type, Color.parseColor("#CB680C"))
                    .setBackgroundResource(R.id.tv_shop_type, R.drawable.shape_solid_eb_corner_35)
            }
            3 -> {
                holder.setText(R.id.tv_shop_type, "认证驳回")
                    .setTextColor(R.id.tv_shop_type, Color.parseColor("#CE1010"))
                    .setBackgroundResource(R.id.tv_shop_type, R.drawable.shape_solid_e6_corner_35)
            }
        }
        // isNullOrEmpty treats null and "" alike, so either one hides the join-time line.
        if (!item.create_time.isNullOrEmpty()) {
            holder.setVisible(R.id.tv_shop_time, true)
                .setText(R.id.tv_shop_time, "入驻时间：${item.create_time}")
        } else {
            holder.setGone(R.id.tv_shop_time, true)
        }
        if (!item.address.isNullOrEmpty()) {
            holder.setVisible(R.id.ll_shop_address, true)
                .setText(R.id.tv_shop_location_name, item.address)
        } else {
            holder.setGone(R.id.ll_shop_address, true)
        }
        GlideUtils.loadImage(context, item.shop_logo, holder.getView<QMUIRadiusImageView>(R.id.iv_shop_avatar))
    }
}
