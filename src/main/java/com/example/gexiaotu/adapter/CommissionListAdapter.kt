/*
 * Shows users who share commission: their name, the u_sj text and the rate, with the avatar loaded
 * through GlideUtils.
 */
package com.example.gexiaotu.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.ShareCommissionModel
import com.example.gexiaotu.myUtils.GlideUtils

class CommissionListAdapter : BaseQuickAdapter<ShareCommissionModel.LUserBean, BaseViewHolder>(R.layout.commission_list_item),
    LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: ShareCommissionModel.LUserBean) {
        // The rate gets a percent sign appended, so "5" displays as "5%". The iv_head id must
        // refer to an ImageView for the cast to succeed.
        helper.setText(R.id.tv_title,item.u_name)
        .setText(R.id.tv_data,item.u_sj)
        .setText(R.id.tv_cs,item.rate+"%")
       GlideUtils.loadImage(context,item.u_headimgurl,helper.getView(R.id.iv_head)as ImageView)
    }
}
