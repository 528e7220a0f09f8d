/*
 * Binds coupons exactly as the my-coupons list does, and also sets a row background chosen by
 * type. Callers set type before items are bound, and a later change only reaches rows bound after
 * it.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.MyCouponsListModel

class MyCouponsLogsListAdapter : BaseQuickAdapter<MyCouponsListModel, BaseViewHolder>(R.layout.my_coupons_logs_list_item), LoadMoreModule {
    /**
     * JvmName renames the generated property setter so that it does not clash on the JVM with the
     * explicit setType(String?) below, which has the same signature.
     */
    @set:JvmName("setTypeValue")
    var type :String? = null
    fun setType(type: String?) { this.type = type }
    override fun convert(holder: BaseViewHolder, item: MyCouponsListModel) {
        holder.setText(R.id.tv_count, item.amount)
            .setText(
                R.id.tv_need,
                if (item.dis_type == "1") "满${item.limit}可用" else item.highest.toString()
            )
            .setText(R.id.tv_type, if (item.dis_type == "1") "满减券" else "折扣券")
            .setGone(R.id.tv_fh, item.dis_type != "1")
            .setGone(R.id.tv_zhe, item.dis_type != "2")
            .setText(R.id.tv_name, item.v_name)
            .setText(R.id.tv_order_num, item.shop_name)
            .setText(R.id.tv_time, item.end_time)
            .setText(R.id.tv_fw, "使用范围：${item.use_show}")
            .setImageResource(R.id.iv_bg,if (type == "2") R.mipmap.my_coupons_item_bg_2 else R.mipmap.my_coupons_item_bg_3)
    }
}
