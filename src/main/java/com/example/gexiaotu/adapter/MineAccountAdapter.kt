/*
 * Shows a list of account figures, each with a number and a title label.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.MineAccountBean

class MineAccountAdapter : BaseQuickAdapter<MineAccountBean, BaseViewHolder>(R.layout.user_home_account_item), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: MineAccountBean) {
        // The number goes into tv_nums and the title into tv_type.
        holder.setText(R.id.tv_nums,item.num).setText(R.id.tv_type,item.title)
    }
}
