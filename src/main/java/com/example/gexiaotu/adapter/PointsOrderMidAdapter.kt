/*
 * Binds the product lines shown in a points order list entry, with the same fields as the detail
 * rows: name, a price from DeviceUtils.getString2 over points and money, quantity, spec name and
 * picture.
 */
package com.example.gexiaotu.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.PointsOrderModel
import com.example.gexiaotu.myUtils.DeviceUtils
import com.example.gexiaotu.myUtils.GlideUtils

class PointsOrderMidAdapter  : BaseQuickAdapter<PointsOrderModel.LDetailBean, BaseViewHolder>(R.layout.points_order_mid_item), LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: PointsOrderModel.LDetailBean) {

        holder.setText(R.id.tv_name, item.prod_name)
            .setText(R.id.tv_unit_price, DeviceUtils.getString2(item.prod_jf.toString(), item.prod_money.toString()))
            .setText(R.id.tv_number, "x" + item.prod_numb)
            .setText(R.id.tv_prod_detail, item.gg_name)
        GlideUtils.loadImage(context, item.prod_pic, holder.getView<ImageView>(R.id.iv))
    }
}
