/*
 * Fills each red_packet_detail_item row with one claim on a red packet: its time, the claimer's
 * name, the amount and an avatar loaded with Picasso. A lucky badge and a divider are toggled for
 * each row.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.RedPacketDetailModel
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.squareup.picasso.Picasso

class RedPacketDetailAdapter :
    BaseQuickAdapter<RedPacketDetailModel.DtItemBean, BaseViewHolder>(R.layout.red_packet_detail_item),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: RedPacketDetailModel.DtItemBean) {
        // The iv_lucky badge is gone unless luck_King is exactly "1"; any other value, null
        // included, hides it.
        holder.setText(R.id.tv_time, item.createTime)
            .setText(R.id.tv_name, item.u_name)
            .setText(R.id.tv_bank_pay, item.amount)
            .setGone(R.id.iv_lucky, !(item.luck_King == "1"))
        Picasso.get().load(item.u_headimgurl).into(holder.getView<QMUIRadiusImageView>(R.id.iv_avatar))
        // The divider is hidden only on the last row, where layoutPosition equals data.size - 1;
        // every other row shows it.
        holder.setGone(R.id.view_line, if (holder.layoutPosition == data.size - 1) true else false)

    }
}
