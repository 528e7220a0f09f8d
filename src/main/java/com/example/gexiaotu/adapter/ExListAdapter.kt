/*
 * Binds MainHotListModel items into ex_list_item: l_name, pricestr and pro_des go into three text
 * views, then GlideUtils loads l_pic into the background image.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.MainHotListModel
import com.example.gexiaotu.myUtils.GlideUtils

class ExListAdapter : BaseQuickAdapter<MainHotListModel, BaseViewHolder>(R.layout.ex_list_item),LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: MainHotListModel) {
        holder.setText(R.id.tv_goods_name,item.l_name)
            .setText(R.id.tv_price,item.pricestr)
            .setText(R.id.tv_content_name,item.pro_des)
        // The image load uses the adapter's context property and starts only after the chained
        // text calls, each of which returns the holder.
        GlideUtils.loadImage(context,item.l_pic,holder.getView(R.id.iv_goods_bg))
    }
}
