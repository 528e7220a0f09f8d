package com.example.gexiaotu.model

import java.io.Serializable

/**
 * One page of the shop's QR code plates; InfoBean rows are passed on through an Intent.
 */
class CodeBrandListModel {
    var count: String? = null // 已绑定数量
    var count_nobind: String? = null // 未绑定数量
    var info: List<InfoBean>? = null

    class InfoBean : Serializable {
        var id: String? = null
        var qrcode: String? = null
        var bind_state: Int = 0 // 0 未绑定
        var amount: String? = null
        var shop_name: String? = null
        var isCheck: Boolean = false // 列表中是否选中
    }
}
