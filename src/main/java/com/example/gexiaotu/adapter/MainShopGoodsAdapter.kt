/*
 * Lists a shop's goods (MainShopDetailModel.LGoodsBean) in shop_goods_item: name, unit price, a
 * key shown after "/", and a picture loaded via GlideUtils. Exchange and delivery tags appear only
 * for "1", and the divider under the final data element is hidden.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.MainShopDetailModel
import com.example.gexiaotu.myUtils.GlideUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class MainShopGoodsAdapter : BaseQuickAdapter<MainShopDetailModel.LGoodsBean, BaseViewHolder>(
    R.layout.shop_goods_item
), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: MainShopDetailModel.LGoodsBean) {
        holder.setText(R.id.name, item.l_name)
        holder.setText(R.id.price, item.l_danjia)
            .setText(R.id.goods_key,"/"+item.l_key)
            .setGone(R.id.tv_pmtw,item.is_exchange!="1")
            .setGone(R.id.tv_bf,item.is_delivery!="1")
        GlideUtils.loadImage(context, item.l_pic1, holder.getView<QMUIRadiusImageView>(R.id.iv))
        // Hide the divider only on the last item; recycled holders get it back
        holder.setGone(R.id.view_line, holder.layoutPosition == data.size - 1)
    }

}
