/*
 * Shows each stored-value offer as its amount plus a line naming the voucher given with it; for
 * example, give_cash "20" reads "赠送代金券￥20".
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.SaveActiveListModel

class SaveActiveListAdapter : BaseQuickAdapter<SaveActiveListModel, BaseViewHolder>(R.layout.save_active_item) , LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: SaveActiveListModel) {
        holder.setText(R.id.tv_name,item.amount)
            .setText(R.id.tv_cash,"赠送代金券￥${item.give_cash}")
    }
}
