/*
 * Binds ExclusiveListModel entries: shop_name as text, amount_left after a currency mark,
 * last_duetime after a fixed label, and shop_logo loaded into a rounded QMUIRadiusImageView.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.ExclusiveListModel
import com.example.gexiaotu.myUtils.GlideUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class ExclusiveListAdapter : BaseQuickAdapter<ExclusiveListModel, BaseViewHolder>(R.layout.exclusive_list_item),LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: ExclusiveListModel) {
        holder.setText(R.id.tv_goods_name,item.shop_name)
            .setText(R.id.tv_real_money,"￥" + item.amount_left)
            .setText(R.id.tv_time,"最近到期：" + item.last_duetime)
        // The explicit type argument makes getView return a QMUIRadiusImageView; the cast fails at
        // runtime if iv_goods_bg in the layout is a different view type.
        GlideUtils.loadImage(context,item.shop_logo,holder.getView<QMUIRadiusImageView>(R.id.iv_goods_bg))
    }
}
