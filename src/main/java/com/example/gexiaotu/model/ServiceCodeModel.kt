/*
 * Holds customer service contact data: phone text and a QR code value, either of which may be
 * null.
 */
package com.example.gexiaotu.model

/**
 * 客服电话与二维码
 */
class ServiceCodeModel {
    var phone: String? = null
    var qrcode: String? = null
}
