/*
 * Shows each of the user's tasks as a card with the shop name, remaining orders, payment amount
 * and an "n/total" position label. A nine-step progress strip is driven by `pross_num`. The first
 * and last steps use red_type icons and the seven middle steps use type_1/type_2.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.UserMainTaskModel

class MainTaskAdapter :
    BaseQuickAdapter<UserMainTaskModel, BaseViewHolder>(R.layout.main_task_item),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: UserMainTaskModel) {

        holder.setText(R.id.tv_shop_name, "店铺名字：" + item.shop_name)
            .setText(R.id.tv_num, item.diff_num + "单")
            .setText(R.id.tv_pay_amount, item.pay_amount + "元")
            .setText(R.id.tv_page, (holder.layoutPosition + 1).toString() + "/" + getDefItemCount().toString())
        //选中的数量
        val selectNum = item.pross_num!!
        // `pross_num` must be non-null (`!!` throws otherwise) and an integer string, or `toInt`
        // throws NumberFormatException.
        val view = selectNum.toInt()
        //第一个状态
        holder.setImageResource(
            R.id.iv_1,
            if (view == 0) R.mipmap.red_type_1 else R.mipmap.red_type_2
        )
        // Middle step `iv_k` turns to type_2 when `view > k-1`. For example, `view` 3 lights
        // `iv_1` to `iv_3`, while `iv_4` to `iv_8` stay type_1.
        holder.setImageResource(
            R.id.iv_2,
            if (view > 1) R.mipmap.type_2 else R.mipmap.type_1
        )
        holder.setImageResource(
            R.id.iv_3,
            if (view > 2) R.mipmap.type_2 else R.mipmap.type_1
        )
        holder.setImageResource(
            R.id.iv_4,
            if (view > 3) R.mipmap.type_2 else R.mipmap.type_1
        )
        holder.setImageResource(
            R.id.iv_5,
            if (view > 4) R.mipmap.type_2 else R.mipmap.type_1
        )
        holder.setImageResource(
            R.id.iv_6,
            if (view > 5) R.mipmap.type_2 else R.mipmap.type_1
        )
        holder.setImageResource(
            R.id.iv_7,
            if (view > 6) R.mipmap.type_2 else R.mipmap.type_1
        )
        holder.setImageResource(
            R.id.iv_8,
            if (view > 7) R.mipmap.type_2 else R.mipmap.type_1
        )
        // The last step switches only at exactly 9. Any value above 8 lights all middle steps, but
        // 10 leaves `iv_9` as red_type_1.
        holder.setImageResource(
            R.id.iv_9,
            if (view == 9) R.mipmap.red_type_2 else R.mipmap.red_type_1
        )
    }
}
