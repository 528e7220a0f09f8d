/*
 * Renders one product row inside the nested list that OrderListAdapter creates: name, unit price
 * after a ￥ sign, quantity as "x" plus the count, the l_key text, and the product picture loaded
 * through GlideUtils.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.MyOrderModel
import com.example.gexiaotu.myUtils.GlideUtils

class OrderMidAdapter : BaseQuickAdapter<MyOrderModel.UserOrderBean, BaseViewHolder>(R.layout.order_mid_item), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: MyOrderModel.UserOrderBean) {
        holder.setText(R.id.tv_name, item.prod_name)
                .setText(R.id.tv_price, "￥" + item.prod_mony)
                .setText(R.id.tv_num, "x" + item.prod_numb)
                .setText(R.id.tv_product, item.l_key)
        GlideUtils.loadImage(context, item.prod_pic, holder.getView(R.id.iv))
    }
}
