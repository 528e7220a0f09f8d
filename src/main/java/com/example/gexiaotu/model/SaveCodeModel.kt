/*
 * Holds stored-value code data. url is the content to encode as a QR code, and the other fields
 * are display text.
 */
package com.example.gexiaotu.model

/**
 * 储值收款码
 */
class SaveCodeModel {
    var amount: String? = null // 充值金额
    var total_amount: String? = null // 获得金额
    var due_time: String? = null
    var shop_name: String? = null
    var url: String? = null // 二维码内容
}
