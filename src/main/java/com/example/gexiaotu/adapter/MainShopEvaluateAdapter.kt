/*
 * Binds a review row: the texts and avatar are always set, and the nested picture grid is shown
 * only when the review has images.
 */
package com.example.gexiaotu.adapter

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.EvaluateListModel
import com.example.gexiaotu.myUtils.GlideUtils

/**
 * One review: avatar, name, time, text and its pictures. The shop detail page shows its latest
 * reviews with it; ShopEvaluateListAdapter adds paging for the full list.
 */
open class MainShopEvaluateAdapter :
    BaseQuickAdapter<EvaluateListModel, BaseViewHolder>(R.layout.shop_evaluate_item) {
    override fun convert(holder: BaseViewHolder, item: EvaluateListModel) {
        holder.setText(R.id.tv_name, item.u_name)
            .setText(R.id.tv_time, item.create_time)
            .setText(R.id.tv_content, item.content)
        GlideUtils.loadAvatar(context, item.u_headimgurl, holder.getView<ImageView>(R.id.iv_avatar))
        val rv = holder.getView<RecyclerView>(R.id.rv_image)
        // Rows are recycled, so the VISIBLE branch has to show the grid again after a review
        // without pictures hid it.
        if (item.imgs.isNullOrEmpty()) {
            rv.visibility = View.GONE
        } else {
            rv.visibility = View.VISIBLE
            val imageAdapter = MainShopEvaluateImageAdapter()
            // Three pictures per grid row; for example, 4 images take two rows.
            rv.layoutManager = GridLayoutManager(context, 3)
            rv.isNestedScrollingEnabled = false
            rv.adapter = imageAdapter
            imageAdapter.setList(item.imgs)
        }
    }
}
