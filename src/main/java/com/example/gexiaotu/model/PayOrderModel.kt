/*
 * Holds the shop, product, amounts and pay deadline of an unpaid order.
 */
package com.example.gexiaotu.model

/**
 * 待支付订单信息（买单、拼团）
 */
class PayOrderModel {
    var shop_name: String? = null
    var prod_name: String? = null
    var total_pay: String? = null
    var bank_pay: String? = null
    var end_time: String? = null // 支付截止时间
}
