/*
 * Shows one promotion tag per row. It serves as the nested horizontal list inside each
 * TbItemAdapter card.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.TbShopListModel

class TbShopTextAdapter :
    BaseQuickAdapter<TbShopListModel.ResultListBean.PromotionTagListBean, BaseViewHolder>(R.layout.tb_text_item),
    LoadMoreModule {
    override fun convert(
        holder: BaseViewHolder,
        item: TbShopListModel.ResultListBean.PromotionTagListBean
    ) {
        // Only promotionDesc is bound, so an item with no description shows blank text in the row.
        holder.setText(R.id.tv_returnJf, item.promotionDesc)
    }
}
