/*
 * Binds each merchant to a row showing shop name, address and logo. LoadMoreModule lets the list
 * load further pages.
 */
package com.example.gexiaotu.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.MerchantsListModel
import com.example.gexiaotu.myUtils.GlideUtils

class MerchantsListAdapter : BaseQuickAdapter<MerchantsListModel, BaseViewHolder>(R.layout.merchants_list_item), LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: MerchantsListModel) {
            holder.setText(R.id.tv_name,item.shop_name)
                .setText(R.id.tv_info,item.address)
            // The logo goes through GlideUtils.loadAvatar into the view with id iv_back.
            GlideUtils.loadAvatar(context,item.shop_logo,holder.getView<ImageView>(R.id.iv_back))

    }

}
