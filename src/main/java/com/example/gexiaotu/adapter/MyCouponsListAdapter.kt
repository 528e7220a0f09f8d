/*
 * Renders each MyCouponsListModel into my_coupons_list_item, switching the threshold text, type
 * label and currency or discount symbol on dis_type; LoadMoreModule enables paged appending.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.MyCouponsListModel

class MyCouponsListAdapter : BaseQuickAdapter<MyCouponsListModel, BaseViewHolder>(R.layout.my_coupons_list_item), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: MyCouponsListModel) {
        // dis_type "1" shows "满{limit}可用", labels it 满减券, shows tv_fh and hides tv_zhe; "2" shows
        // highest, shows tv_zhe and hides tv_fh; any other value is labelled 折扣券 with both symbols
        // hidden.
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
    }
}
