/*
 * Binds a list of image strings to cells. Each string is loaded into the cell's image view through
 * GlideUtils. The adapter-wide type field decides whether the cha view appears in each cell.
 */
package com.example.gexiaotu.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.myUtils.GlideUtils

class ShopImageAdapter :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.new_photo_list_item), LoadMoreModule {

    var type: String? = null
    override fun convert(holder: BaseViewHolder, item: String) {
        val imageView: ImageView = holder.getView(R.id.image)
        GlideUtils.loadImage(context, item, imageView)
        // The cha view is hidden only when type equals "1". With null or any other value it stays
        // shown. Changing type only affects cells bound afterwards.
        holder.setGone(R.id.cha, type == "1")
    }
}
