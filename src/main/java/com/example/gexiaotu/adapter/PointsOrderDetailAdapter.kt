/*
 * Binds each product line of a points order detail. The row shows the name, a price string that
 * DeviceUtils.getString2 builds from the points and money values, the quantity, the spec name, and
 * the picture via GlideUtils.
 */
package com.example.gexiaotu.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.PointsOrderDetailModel
import com.example.gexiaotu.myUtils.DeviceUtils
import com.example.gexiaotu.myUtils.GlideUtils

class PointsOrderDetailAdapter  : BaseQuickAdapter<PointsOrderDetailModel.LDetailBean, BaseViewHolder>(R.layout.points_order_detail_item), LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: PointsOrderDetailModel.LDetailBean) {

        holder.setText(R.id.tv_name, item.prod_name)
            .setText(R.id.tv_unit_price, DeviceUtils.getString2(item.prod_jf.toString(), item.prod_money.toString()))
            .setText(R.id.tv_number, "x" + item.prod_numb)
            .setText(R.id.tv_prod_detail, item.gg_name)
        GlideUtils.loadImage(context, item.prod_pic, holder.getView<ImageView>(R.id.iv))
    }
}
