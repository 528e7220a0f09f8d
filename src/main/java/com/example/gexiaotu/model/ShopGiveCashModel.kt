/*
 * This stored-value tier is Serializable, and isOpen is serialized with it, so a selection carries
 * through the Intent.
 */
package com.example.gexiaotu.model

import java.io.Serializable

/**
 * 储值档位：充值金额与赠送代金券；经 Intent 传给储值支付页
 */
class ShopGiveCashModel : Serializable {
    var id: String? = null
    var amount: String? = null
    var give_cash: String? = null

    /**
     * 本地选中标记，不来自接口
     */
    var isOpen: Boolean = false
}
