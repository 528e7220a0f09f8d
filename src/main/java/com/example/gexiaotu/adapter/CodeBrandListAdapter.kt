/*
 * Lists QR codes for brand binding and switches the row by bind_state. Unbound codes (0) show a
 * checkbox and a bind button, while bound ones show the price, the shop name and an unbind button.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.CodeBrandListModel

class CodeBrandListAdapter : BaseQuickAdapter<CodeBrandListModel.InfoBean, BaseViewHolder>(
    R.layout.code_brand_list_item), LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: CodeBrandListModel.InfoBean) {
        // The check image follows isCheck even though the checkbox is hidden afterwards for bound
        // codes.
        helper.setText(R.id.tv_code_name, item.qrcode)
            .setImageResource(R.id.iv_check, if (item.isCheck) R.mipmap.code_brand_check else R.mipmap.code_brand_uncheck)
        if (item.bind_state == 0) {
            helper.setVisible(R.id.iv_check, true)
                .setGone(R.id.ll_bot_right, true)
                .setGone(R.id.tv_brand_name, true)
                .setImageResource(R.id.iv_go_bind, R.mipmap.code_go_bind)
        } else {
            // Any bind_state other than 0 counts as bound. The amount is prefixed with the yuan
            // sign, so 12.5 shows as ￥12.5.
            helper.setGone(R.id.iv_check, true)
                .setVisible(R.id.ll_bot_right, true)
                .setText(R.id.tv_price, "￥" + item.amount)
                .setVisible(R.id.tv_brand_name, true)
                .setText(R.id.tv_brand_name, item.shop_name)
                .setImageResource(R.id.iv_go_bind, R.mipmap.code_cancel_bind)
        }
    }
}
