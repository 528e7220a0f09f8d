/*
 * Lists orders with the buyer's name and masked phone, the order time, the order number, the total
 * and a status tag, plus the buyer's avatar loaded via GlideUtils.
 */
package com.example.gexiaotu.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.DataListModel
import com.example.gexiaotu.myUtils.GlideUtils

class DataListAdapter : BaseQuickAdapter<DataListModel, BaseViewHolder>(R.layout.data_list_item),
    LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: DataListModel) {
        // The name and hide_phone are joined with a space, and total_pay is prefixed with ￥, so 88
        // shows as ￥88.
        helper.setText(R.id.tv_title,item.u_name+" "+item.hide_phone)
            .setText(R.id.tv_order_time,"下单时间："+item.create_date)
            .setText(R.id.tv_order_number,"下单编号："+item.o_dh)
            .setText(R.id.tv_total_pay,"￥"+item.total_pay)
            // An o_zt of "4" styles the status title in grey with the f5 shape, and every other
            // value uses orange text with the fe shape. Both branches set the text, the color and
            // the background, so a recycled row never keeps the previous style.
            if (item.o_zt=="4"){
                helper.setText(R.id.tv_data_type,item.title)
                    .setTextColor(R.id.tv_data_type, Color.parseColor("#999999"))
                    .setBackgroundResource(R.id.tv_data_type, R.drawable.shape_solid_f5_corner_5)
            }else{
                helper.setText(R.id.tv_data_type,item.title)
                    .setTextColor(R.id.tv_data_type, Color.parseColor("#F46031"))
                    .setBackgroundResource(R.id.tv_data_type, R.drawable.shape_solid_fe_corner_5)
            }
        GlideUtils.loadAvatar(context,item.u_headimgurl,helper.getView(R.id.iv_head))
    }
}
