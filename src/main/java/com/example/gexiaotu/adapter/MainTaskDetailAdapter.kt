/*
 * Binds a task's order detail row with the shop name, order number, order time and the paid and
 * subsidy amounts, each prefixed with its label or "￥". The same nine-step strip as the task list
 * is drawn from `pross_num` using the larger _big icons. Every icon is set on every bind, so
 * recycled rows keep no earlier progress.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.UserMainTaskModel

class MainTaskDetailAdapter :
    BaseQuickAdapter<UserMainTaskModel, BaseViewHolder>(R.layout.main_task_detail_item),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: UserMainTaskModel) {

        // Amounts are shown exactly as received after "￥", with no number formatting; a null field
        // prints as "null".
        holder.setText(R.id.tv_shop_name, item.shop_name)
            .setText(R.id.tv_order_no, "订单号：" + item.o_dh)
            .setText(R.id.tv_order_time, "下单时间：" + item.create_time)
            .setText(R.id.tv_pay_amount, "￥" + item.pay_amount)
            .setText(R.id.tv_subsidy_amount, "￥" + item.subsidy_amount)
        //选中的数量
        val selectNum = item.pross_num!!
        // `pross_num` must be a non-null integer string, because `!!` and `toInt` throw otherwise.
        // `view` 0 leaves every step in its unlit image.
        val view = selectNum.toInt()
        //第一个状态
        holder.setImageResource(
            R.id.iv_1,
            if (view == 0) R.mipmap.red_type_1_big else R.mipmap.red_type_2_big
        )
        // Step `iv_k` lights when `view > k-1`. For example, `view` 5 lights `iv_2` to `iv_5` and
        // leaves `iv_6` to `iv_8` as type_1_big.
        holder.setImageResource(
            R.id.iv_2,
            if (view > 1) R.mipmap.type_2_big else R.mipmap.type_1_big
        )
        holder.setImageResource(
            R.id.iv_3,
            if (view > 2) R.mipmap.type_2_big else R.mipmap.type_1_big
        )
        holder.setImageResource(
            R.id.iv_4,
            if (view > 3) R.mipmap.type_2_big else R.mipmap.type_1_big
        )
        holder.setImageResource(
            R.id.iv_5,
            if (view > 4) R.mipmap.type_2_big else R.mipmap.type_1_big
        )
        holder.setImageResource(
            R.id.iv_6,
            if (view > 5) R.mipmap.type_2_big else R.mipmap.type_1_big
        )
        holder.setImageResource(
            R.id.iv_7,
            if (view > 6) R.mipmap.type_2_big else R.mipmap.type_1_big
        )
        holder.setImageResource(
            R.id.iv_8,
            if (view > 7) R.mipmap.type_2_big else R.mipmap.type_1_big
        )
        // Only exactly 9 switches the final step to red_type_2_big.
        holder.setImageResource(
            R.id.iv_9,
            if (view == 9) R.mipmap.red_type_2_big else R.mipmap.red_type_1_big
        )
    }
}
