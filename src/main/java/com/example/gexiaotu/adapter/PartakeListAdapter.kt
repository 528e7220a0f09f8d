/*
 * Lists shops from SplitsShopModel with name, address and logo. Depending on the adapter-wide
 * type, each row shows either a check image driven by isOpen or a status text.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.SplitsShopModel
import com.example.gexiaotu.myUtils.GlideUtils

class PartakeListAdapter : BaseQuickAdapter<SplitsShopModel.LShopBean, BaseViewHolder>(
    R.layout.partake_list_item), LoadMoreModule {
    /**
     * Renames the generated setter on the JVM so it does not clash with the explicit
     * setType(String) below, which would otherwise have the same signature.
     */
    @set:JvmName("setTypeValue")
    var type = ""
    fun setType(type: String) { this.type = type }
    override fun convert(holder: BaseViewHolder, item: SplitsShopModel.LShopBean) {
        holder.setText(R.id.tv_partner_name, item.shop_name)
              .setText(R.id.tv_partner_desc, item.address)
              .setImageResource(
                  R.id.iv_bind_result,
                  if (item.isOpen) R.mipmap.car_check else R.mipmap.car_uncheck
              )
        // Type "1" shows only the text status; any other value, including the default empty
        // string, shows only the check image.
        if (type == "1") {
            holder.setGone(R.id.iv_bind_result, true)
            holder.setVisible(R.id.tv_bind_status, true)
        } else {
            holder.setGone(R.id.tv_bind_status, true)
            holder.setVisible(R.id.iv_bind_result, true)
        }
        GlideUtils.loadImage(context, item.shop_logo, holder.getView(R.id.iv_partner_logo))
    }
}
