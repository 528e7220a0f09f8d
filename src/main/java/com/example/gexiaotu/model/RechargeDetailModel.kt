/*
 * Holds one recharge line. amount and cash_amount are separate nullable text values, and each
 * needs its own parse.
 */
package com.example.gexiaotu.model

/**
 * 充值明细的一行
 */
class RechargeDetailModel {
    var shop_name: String? = null
    var shop_logo: String? = null
    var createTime: String? = null
    var note: String? = null
    var amount: String? = null
    var cash_amount: String? = null
}
