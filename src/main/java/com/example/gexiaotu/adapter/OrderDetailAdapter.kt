/*
 * Binds each ordered product (RefundInfoModel.UserOrderBean) into order_detail_item with the same
 * fields and formatting as OrderCarDetailAdapter: title, ￥ price, x quantity, l_key spec, and a
 * picture loaded through GlideUtils from prod_pic.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.RefundInfoModel
import com.example.gexiaotu.myUtils.GlideUtils

class OrderDetailAdapter : BaseQuickAdapter<RefundInfoModel.UserOrderBean, BaseViewHolder>(R.layout.order_detail_item), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: RefundInfoModel.UserOrderBean) {
        holder.setText(R.id.tv_order_title, item.prod_name)
            .setText(R.id.tv_order_gold, "￥${item.prod_mony}")
            .setText(R.id.tv_order_num, "x${item.prod_numb}")
            .setText(R.id.tv_order_norm,item.l_key)
        GlideUtils.loadImage(context, item.prod_pic, holder.getView(R.id.iv_order_item))
    }
}
