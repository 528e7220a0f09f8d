/*
 * Shows redeemed coupon records with the same price logic as the coupon list: dis_type "1" shows
 * the amount and spending limit, and other types show the discount and highest deduction. Each row
 * also adds the user name, the code and the redemption time.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.CouponsRecordModel

class CouponsRecordListAdapter : BaseQuickAdapter<CouponsRecordModel, BaseViewHolder>(R.layout.coupons_record_list_item),
    LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: CouponsRecordModel) {
        // tv_fh shows only for dis_type "1" and tv_zhe only for "2", so any other value hides
        // both.
        helper.setText(R.id.tv_price,if(item.dis_type=="1") item.v_amount else item.v_discount)
            .setText(R.id.tv_need,if(item.dis_type=="1") "满${item.limit}可用" else "最高抵扣￥"+item.highest)
            .setImageResource(R.id.iv_icon,if(item.dis_type=="1") R.mipmap.iv_mj else R.mipmap.iv_zk)
            .setGone(R.id.tv_fh,item.dis_type!="1")
            .setGone(R.id.tv_zhe,item.dis_type!="2")
            .setText(R.id.tv_title,item.v_name)
            .setText(R.id.tv_title,"券名称："+item.v_name)
            .setText(R.id.tv_user_name,"用户名称："+item.u_name)
            .setText(R.id.tv_coupons_num,"券码："+item.note)
            .setText(R.id.tv_time,"核销时间："+item.end_time)
    }
}
