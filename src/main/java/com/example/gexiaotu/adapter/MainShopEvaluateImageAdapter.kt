/*
 * Treats each String item as an image address and hands it, with the row's own context, to
 * GlideUtils.loadImage. The result is drawn into the rounded image view of
 * shop_evaluate_image_item.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.myUtils.GlideUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class MainShopEvaluateImageAdapter : BaseQuickAdapter<String, BaseViewHolder>(
    R.layout.shop_evaluate_image_item
), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: String) {
        GlideUtils.loadImage(holder.itemView.context, item, holder.getView<QMUIRadiusImageView>(R.id.iv))
    }
}
