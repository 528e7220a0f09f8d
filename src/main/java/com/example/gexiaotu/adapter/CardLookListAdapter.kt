/*
 * Binds CardLookModel rows for a paged list: the name and creation time go into text views, and
 * the head image is fetched by Picasso.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.CardLookModel
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.squareup.picasso.Picasso

class CardLookListAdapter : BaseQuickAdapter<CardLookModel, BaseViewHolder>(R.layout.look_list_item),
    LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: CardLookModel) {
      helper.setText(R.id.tv_look_name,item.name)
          .setText(R.id.tv_look_time,item.create_time)
        // Picasso loads asynchronously, so the image arrives after the row is bound. The view must
        // be a QMUIRadiusImageView or the cast throws.
        Picasso.get().load(item.headimgurl).into(helper.getView(R.id.iv_look_image)as QMUIRadiusImageView)
    }

}
