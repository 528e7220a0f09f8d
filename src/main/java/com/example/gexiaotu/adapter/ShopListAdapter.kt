/*
 * Renders shop-management product rows from LDtProdBean items. Each row shows the name, the spec
 * key, the price, stock and sales. The product picture is loaded straight through Glide into a
 * QMUIRadiusImageView. The caller sets the single o_zt field for the whole list, and it picks how
 * the shelf control appears on every row.
 */
package com.example.gexiaotu.adapter

import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.ShopManageModel
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class ShopListAdapter :
    BaseQuickAdapter<ShopManageModel.LDtProdBean, BaseViewHolder>(R.layout.shop_list_item),
    LoadMoreModule {
    /**
     * This field is shared by all rows. "1" labels tv_shelf 下架 and "2" labels it 上架. "3" makes it
     * invisible. Null or any other value leaves the layout's own text.
     */
    var o_zt: String? = null

    override fun convert(holder: BaseViewHolder, item: ShopManageModel.LDtProdBean) {
        holder.setText(R.id.tv_shop_name, item.l_name)
            .setText(R.id.tv_specification, item.l_key)
            .setText(R.id.tv_selling_price, "\uffe5" + item.l_danjia)
            .setText(R.id.tv_stock_and_sales, "库存：" + item.e_num + " | 销量：" + item.sales)
        val builder: RequestBuilder<Drawable> =
            Glide.with(context).load(item.l_pic1)
        val imageView = holder.getView<QMUIRadiusImageView>(R.id.iv_shop_logo)
        builder.into(imageView)
        when (o_zt) {
            "1" -> {
                holder.setText(R.id.tv_shelf, "下架")
            }

            "2" -> {
                holder.setText(R.id.tv_shelf, "上架")
            }

            "3" -> {
                // setVisible(false) keeps the view's space in the row rather than collapsing it.
                holder.setVisible(R.id.tv_shelf, false)
            }
        }
    }
}
