/*
 * Lists the line items of one shop order from UserOrderBean entries. Each row shows the product
 * name, the amount with a ￥ prefix and the quantity. The product picture is loaded through
 * GlideUtils into the row's image view.
 */
package com.example.gexiaotu.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.ShopOrderDetailModel
import com.example.gexiaotu.myUtils.GlideUtils

class ShopOrderDetailAdapter :
    BaseQuickAdapter<ShopOrderDetailModel.UserOrderBean, BaseViewHolder>(R.layout.order_detail_item),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: ShopOrderDetailModel.UserOrderBean) {
        holder.setText(R.id.tv_shop_name, item.prod_name)
            .setText(R.id.tv_shop_money, "\uffe5" + item.prod_mony)
            .setText(R.id.tv_shop_num, "x" + item.prod_numb)
        val prod_pic = item.prod_pic
        val imageView = holder.getView<ImageView>(R.id.iv_shop_logo)
        GlideUtils.loadImage(context, prod_pic, imageView)
    }

}
