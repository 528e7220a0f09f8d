/*
 * Holds the order number, total and points paid, all as text.
 */
package com.example.gexiaotu.model

/**
 * 积分商品下单结果
 */
class NewSubmitOrderModel {
    var o_dh: String? = null
    var total_pay: String? = null
    var jf_pay: String? = null
}
