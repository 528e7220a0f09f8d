/*
 * Binds order summaries. Each row shows the title plus the name, price and picture of the first
 * entry in user_order. It then uses title_id to choose the reward line and buttons: vouchers for
 * "1", points for "2" to "4", and no reward with a pay button for "5".
 */
package com.example.gexiaotu.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.PinOrderModel
import com.squareup.picasso.Picasso

class PinOrderListAdapter : BaseQuickAdapter<PinOrderModel, BaseViewHolder>(R.layout.pin_order_list_item), LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: PinOrderModel) {
        // Only element 0 of user_order is read. The !! throws on a null list, so the list must be
        // non-null and hold at least one entry.
        holder.setText(R.id.tv_title, item.title)
            .setText(R.id.tv_name, item.user_order!![0].prod_name)
            .setText(R.id.tv_unit_price, "¥"+ item.user_order!![0].prod_mony)
        Picasso.get().load(item.user_order!![0].prod_pic).into(holder.getView<ImageView>(R.id.iv))
        // A title_id outside "1" to "5" matches no branch, so the reward line and both buttons
        // keep the visibility from the layout or from the item the holder showed last.
        when (item.title_id) {
            "1" -> {
                holder.setVisible(R.id.ll_rebate,true)
                    .setText(R.id.tv_rebate,"+" + item.reward + "消费券")
                holder.setVisible(R.id.btn_refund,true)
                holder.setGone(R.id.btn_pay,true)
            }
            "2","3","4" -> {
                holder.setVisible(R.id.ll_rebate,true)
                    .setText(R.id.tv_rebate,"+" + item.reward_owner + "积分")
                holder.setVisible(R.id.btn_refund,true)
                holder.setGone(R.id.btn_pay,true)
            }
            "5" -> {
                holder.setGone(R.id.ll_rebate,true)
                holder.setGone(R.id.btn_refund,true)
                holder.setVisible(R.id.btn_pay,true)
            }
        }
    }


}
