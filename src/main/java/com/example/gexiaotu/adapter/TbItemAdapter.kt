/*
 * Renders product cards from TbShopListModel.ResultListBean. Each card carries title, prices,
 * points earned and a Glide-loaded picture. A horizontal nested RecyclerView shows the promotion
 * tags through TbShopTextAdapter. The userType value picks a small platform badge image.
 */
package com.example.gexiaotu.adapter

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.TbShopListModel

class TbItemAdapter :
    BaseQuickAdapter<TbShopListModel.ResultListBean, BaseViewHolder>(R.layout.tb_item_mall),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: TbShopListModel.ResultListBean) {

        // A new TbShopTextAdapter and LinearLayoutManager are created on every bind. That way a
        // recycled row never keeps a previous item's tag adapter.
        val nestedRecyclerView = holder.getView<RecyclerView>(R.id.recycler_text)
        val nestedAdapter = TbShopTextAdapter()
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.HORIZONTAL
        nestedRecyclerView.layoutManager = layoutManager
        nestedRecyclerView.adapter = nestedAdapter
        val promotionTagList = item.promotionTagList
        // A null or empty tag list collapses the nested list with GONE, so the card takes no space
        // for it. Otherwise the list is made visible again, which undoes a GONE left by an earlier
        // item in a recycled holder.
        if (promotionTagList.isNullOrEmpty()) {
            nestedRecyclerView.visibility = View.GONE
        } else {
            nestedRecyclerView.visibility = View.VISIBLE
            nestedAdapter.setList(item.promotionTagList)
        }
        holder.setText(R.id.shop_title, item.title)
        holder.setText(R.id.tv_shop_money, item.finalPromotionPrice)
            .setText(R.id.tv_tmPrice, "天猫价\u00a5" + item.zkFinalPrice)
            .setText(R.id.tv_returnJf, "返" + item.incomeAmount + "积分")
        val builder: RequestBuilder<Drawable> =
            Glide.with(context).load(item.pictUrl)
        val imageView = holder.getView<ImageView>(R.id.circle_image)
        builder.into(imageView)
        // userType 0, 1 and 3 each map to their own mipmap badge. Any other value leaves iv_type
        // with whatever image it already holds.
        when (item.userType) {
            0 -> {
                holder.setImageResource(R.id.iv_type, R.mipmap.tb_mini)
            }

            1 -> {
                holder.setImageResource(R.id.iv_type, R.mipmap.tm_mini)
            }

            3 -> {
                holder.setImageResource(R.id.iv_type, R.mipmap.tt_mini)
            }
        }
    }

}
