/*
 * Holds the order's shop, type, amounts, number, date and status; o_zt is compared as a string
 * code.
 */
package com.example.gexiaotu.model

/**
 * 支付结果页的订单信息
 */
class PaySuccessModel {
    var shop_name: String? = null
    var order_type: String? = null
    var cash_pay: String? = null
    var total_pay: String? = null
    var o_dh: String? = null
    var create_date: String? = null
    var o_zt: String? = null // 0 待支付
}
