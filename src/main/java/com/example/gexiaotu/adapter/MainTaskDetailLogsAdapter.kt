/*
 * Binds order log rows into the task detail layout, filling only the shop name, order number,
 * order time and the two amounts.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.UserMainTaskModel

class MainTaskDetailLogsAdapter :
    BaseQuickAdapter<UserMainTaskModel, BaseViewHolder>(R.layout.main_task_detail_item),
    LoadMoreModule {
    /**
     * This adapter never sets the nine step icons `iv_1` to `iv_9` in that layout, so they show
     * whatever images the layout itself declares.
     */
    override fun convert(holder: BaseViewHolder, item: UserMainTaskModel) {

        holder.setText(R.id.tv_shop_name, item.shop_name)
            .setText(R.id.tv_order_no, "订单号：" + item.o_dh)
            .setText(R.id.tv_order_time, "下单时间：" + item.create_time)
            .setText(R.id.tv_pay_amount, "￥" + item.pay_amount)
            .setText(R.id.tv_subsidy_amount, "￥" + item.subsidy_amount)

    }
}
