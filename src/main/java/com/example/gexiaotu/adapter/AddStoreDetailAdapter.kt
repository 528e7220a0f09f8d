/*
 * Renders product detail blocks by their typeName. Images load fileUrl through Picasso, videos
 * show their firstImg cover through GlideUtils, and word or separator blocks put contents into the
 * text view, hiding whichever view they do not use.
 */
package com.example.gexiaotu.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.ShopManageModel
import com.example.gexiaotu.myUtils.GlideUtils
import com.squareup.picasso.Picasso

class AddStoreDetailAdapter : BaseQuickAdapter<ShopManageModel.LDtProdBean.DetailsBean, BaseViewHolder>(R.layout.add_store_detail_item),
    LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: ShopManageModel.LDtProdBean.DetailsBean) {
        // The check mark is shown only when the item's isOpen is true.
        holder.setGone(R.id.iv_check,!item.isOpen)
        // Any other typeName sets nothing, so a recycled holder keeps the views and content of the
        // item it showed before.
        when(item.typeName){
            "img"->{
                holder.setVisible(R.id.image,true).setGone(R.id.tv,true)
                val image = holder.getView<ImageView>(R.id.image)
                Picasso.get().load(item.fileUrl).into(image)
            }
            "video"->{
                holder.setVisible(R.id.image,true).setGone(R.id.tv,true)
                val image = holder.getView<ImageView>(R.id.image)
                GlideUtils.loadImage(context,item.firstImg,image)
            }
            "word","separator"->{
                holder.setVisible(R.id.tv,true).setGone(R.id.image,true)
                holder.setText(R.id.tv,item.contents)
            }
        }
    }
}
