/*
 * Fills brand list items from DjEquityBean, putting eq_name and eq_value into the two text views
 * and loading the eq_img logo with Glide using the adapter's context.
 */
package com.example.gexiaotu.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.BusinessCenterModel

class BrandItemAdapter : BaseQuickAdapter<BusinessCenterModel.DjEquityBean, BaseViewHolder>(R.layout.brand_list_item),
    LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: BusinessCenterModel.DjEquityBean) {
        holder.setText(R.id.tv_name,item.eq_name).
        setText(R.id.tv_name_en,item.eq_value)
        Glide.with(context).load(item.eq_img).into(holder.getView<ImageView>(R.id.iv_logo))
    }
}
