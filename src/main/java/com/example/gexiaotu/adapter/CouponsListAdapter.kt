/*
 * Binds coupon campaigns to cards. dis_type "1" is a full-reduction coupon that shows v_amount and
 * its spending limit, and any other type is a discount that shows v_discount and its highest
 * deduction.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.CouponsListModel

class CouponsListAdapter : BaseQuickAdapter<CouponsListModel, BaseViewHolder>(R.layout.coupons_list_item),
    LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: CouponsListModel) {
        // For example, dis_type "1" with limit 100 shows "满100可用", and a discount with highest 20
        // shows "最高抵扣￥20". A stopflag of "0" picks the stop icon for the switch, and iv_show
        // appears only for "1".
        helper.setText(R.id.tv_price,if(item.dis_type=="1") item.v_amount else item.v_discount)
            .setText(R.id.tv_need,if(item.dis_type=="1") "满${item.limit}可用" else "最高抵扣￥"+item.highest)
            .setImageResource(R.id.iv_icon,if(item.dis_type=="1") R.mipmap.iv_mj else R.mipmap.iv_zk)
            .setImageResource(R.id.iv_switch,if(item.stopflag=="0") R.mipmap.coupons_stop else R.mipmap.coupons_start)
            .setGone(R.id.tv_fh,item.dis_type!="1")
            .setGone(R.id.tv_bz,item.note!!.isEmpty())
            .setGone(R.id.tv_zhe,item.dis_type!="2")
            .setGone(R.id.iv_show,item.stopflag!="1")
            .setText(R.id.tv_title,item.v_name)
            .setText(R.id.tv_bz,"备注："+item.note)
            .setText(R.id.tv_coupons_num,"数量x"+item.v_number)
            .setText(R.id.tv_time,"活动时间："+item.begin_time+"至"+item.end_time)
            .setText(R.id.tv_fw,"使用范围："+item.usage_range)
    }
}
