/*
 * Renders a user's shop orders from UserOrderModel. Each row shows shop name, status name, time,
 * total with a 元 suffix and a GlideUtils-loaded shop logo. The o_zt status code then decides which
 * action views and which paid-amount block appear. Every visibility the row needs is set on each
 * bind, because holders are recycled between orders.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.UserOrderModel
import com.example.gexiaotu.myUtils.GlideUtils
import android.widget.ImageView

class UserOrderListAdapter :
    BaseQuickAdapter<UserOrderModel, BaseViewHolder>(R.layout.user_order_list_item),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: UserOrderModel) {
        holder.setText(R.id.tv_order_title, item.shop_name)
            .setText(R.id.tv_status, item.zt_name)
            .setText(R.id.tv_time, item.create_time)
            .setText(R.id.tv_order_money, item.total_pay + "元")

        // The context comes from the row's own view rather than the adapter's.
        val context = holder.itemView.context
        val shopLogo = item.shop_logo
        val logo = holder.getView<ImageView>(R.id.iv_shop_logo)
        GlideUtils.loadImage(context, shopLogo, logo)
        // The rating view is hidden first, and only status "2" shows it again. Without this reset,
        // a recycled holder from a "2" order would keep the rating view visible.
        holder.setGone(R.id.pingjia, true)
        // Codes "1" to "4" all show the logistics button and the paid amount. Only "1" adds the
        // receipt confirmation, and only "2" adds rating. A code outside "0" to "5" leaves the
        // action views as the recycled holder had them.
        when (item.o_zt) {
            "0" -> {
                holder.setGone(R.id.tv_confirm_receipt, true)
                holder.setGone(R.id.tv_check_logistics, true)
                holder.setGone(R.id.ll_real, true)
                holder.setVisible(R.id.tv_check_return,true)
            }
            "1" -> {
                // bank_pay gets a 元 suffix, e.g. "30" shows "30元".
                holder.setVisible(R.id.tv_check_logistics, true)
                holder.setVisible(R.id.tv_confirm_receipt, true)
                holder.setGone(R.id.tv_check_return,true)
                holder.setVisible(R.id.ll_real, true)
                    .setText(R.id.tv_money, item.bank_pay + "元")
            }
            "2" -> {
                holder.setVisible(R.id.tv_check_logistics, true)
                holder.setGone(R.id.tv_confirm_receipt, true)
                holder.setGone(R.id.tv_check_return,true)
                holder.setVisible(R.id.ll_real, true)
                    .setText(R.id.tv_money, item.bank_pay + "元")
                holder.setVisible(R.id.pingjia, true)
            }
            "3" -> {
                holder.setVisible(R.id.tv_check_logistics, true)
                holder.setGone(R.id.tv_confirm_receipt, true)
                holder.setGone(R.id.tv_check_return,true)
                holder.setVisible(R.id.ll_real, true)
                    .setText(R.id.tv_money, item.bank_pay + "元")
            }
            "4" -> {
                holder.setVisible(R.id.tv_check_logistics, true)
                holder.setGone(R.id.tv_confirm_receipt, true)
                holder.setGone(R.id.tv_check_return,true)
                holder.setVisible(R.id.ll_real, true)
                    .setText(R.id.tv_money, item.bank_pay + "元")
            }
            "5" -> {
                holder.setVisible(R.id.tv_check_logistics, true)
                holder.setGone(R.id.tv_confirm_receipt, true)
                holder.setGone(R.id.tv_check_return,true)
                holder.setGone(R.id.ll_real, true)
            }
        }
    }
}
