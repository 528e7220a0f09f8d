/*
 * Binds a list of image URL strings into photo items, loading each one through GlideUtils.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.myUtils.GlideUtils

class AddShopImageAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.new_add_photo_list_item),
    LoadMoreModule{
    var type:String?=null

    override fun convert(holder: BaseViewHolder, item: String) {
        GlideUtils.loadImage(context,item,holder.getView(R.id.image))
        // The cha view is hidden only when type is "1"; any other value, null included, shows it.
        holder.setGone(R.id.cha,type=="1")
    }
}
