/*
 * Binds one product of an order detail: its name, its price behind a yuan sign, and its picture
 * loaded through GlideUtils with the adapter's context.
 */
package com.example.gexiaotu.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.PinOrderDetailModel
import com.example.gexiaotu.myUtils.GlideUtils

class PinOrderDetailAdapter : BaseQuickAdapter<PinOrderDetailModel.UserOrderBean, BaseViewHolder>(R.layout.pin_order_detail_item), LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: PinOrderDetailModel.UserOrderBean) {
        holder.setText(R.id.tv_name, item.prod_name)
            .setText(R.id.tv_unit_price, "￥"+ item.prod_mony)
        GlideUtils.loadImage(context, item.prod_pic, holder.getView<ImageView>(R.id.iv))
    }


}
