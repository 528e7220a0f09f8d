/*
 * Holds a per-shop balance row keyed by s_id, with amount_left and cash_left kept as separate
 * text.
 */
package com.example.gexiaotu.model

/**
 * 各商家充值金余额的一项
 */
class RechargeMoneyListModel {
    var s_id: String? = null
    var shop_name: String? = null
    var shop_logo: String? = null
    var amount_left: String? = null
    var cash_left: String? = null
}
