/*
 * Shows cart lines from ShopCarModel.LCartBean in shop_car_item with product name, price,
 * quantity, unit key and a Picasso-loaded picture. Two tags, tv_pmtw and tv_bf, appear only when
 * their flags equal "1".
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.ShopCarModel
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.squareup.picasso.Picasso

class MainShopCarAdapter : BaseQuickAdapter<ShopCarModel.LCartBean, BaseViewHolder>(
    R.layout.shop_car_item
), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: ShopCarModel.LCartBean) {
        holder.setText(R.id.name, item.prod_name)
        holder.setText(R.id.price, item.prod_mony)
        holder.setText(R.id.num, item.prod_numb)
            .setText(R.id.goods_key,"/"+item.l_key)
            .setGone(R.id.tv_pmtw,item.is_exchange!="1")
            .setGone(R.id.tv_bf,item.is_delivery!="1")
        val load = Picasso.get().load(item.prod_pic)
        load.into(holder.getView<QMUIRadiusImageView>(R.id.iv))
    }
}
