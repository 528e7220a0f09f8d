/*
 * Holds only the order number returned when an order is submitted.
 */
package com.example.gexiaotu.model

/**
 * 提交订单结果
 */
class SubmitOrderModel {
    var o_dh: String? = null // 订单号
}
