/*
 * Renders a goods description built from blocks, where each block is an image, a text, a video
 * shown by its firstImg picture, or a separator. convert first hides the content view, then shows
 * either the image or the text according to typeName.
 */
package com.example.gexiaotu.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.MainShopGoodsDetailModel
import com.example.gexiaotu.myUtils.GlideUtils
import com.squareup.picasso.Picasso

/**
 *  商品描述适配器
 * */
class ShopGoodsDetailAdapter :
    BaseQuickAdapter<MainShopGoodsDetailModel.DetailsBean, BaseViewHolder>(R.layout.add_store_detail_item),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: MainShopGoodsDetailModel.DetailsBean) {
        // The content view is hidden for every block, whatever its type.
        holder.setGone(R.id.content, true)
        // An unknown typeName changes neither the image nor tv_text, so a recycled row keeps its
        // last state.
        when (item.typeName) {
            "img" -> {
                holder.setVisible(R.id.image, true).setGone(R.id.tv_text, true)
                Picasso.get().load(item.fileUrl).into(holder.getView<ImageView>(R.id.image))
            }
            "word" -> {
                holder.setVisible(R.id.tv_text, true)
                    .setGone(R.id.image, true)
                    .setText(R.id.tv_text, item.contents)
            }
            "video" -> {
                holder.setVisible(R.id.image, true).setGone(R.id.tv_text, true)
                // Video blocks load firstImg through GlideUtils rather than fileUrl through
                // Picasso.
                GlideUtils.loadImage(context,item.firstImg, holder.getView(R.id.image))
            }
            "separator" -> {
                // A separator is handled like a word block, so its contents show as text.
                holder.setVisible(R.id.tv_text, true)
                    .setGone(R.id.image, true)
                    .setText(R.id.tv_text, item.contents)
            }
        }
    }
}
