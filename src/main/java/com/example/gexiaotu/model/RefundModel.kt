/*
 * Holds pre-refund info: a phone number and bank_pay, both nullable text.
 */
package com.example.gexiaotu.model

/**
 * 申请退款前的订单信息
 */
class RefundModel {
    var phone: String? = null
    var bank_pay: String? = null
}
