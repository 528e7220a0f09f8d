/*
 * Holds a QR payload with the shop name, shop logo and a bound order number, all nullable text.
 */
package com.example.gexiaotu.model

/**
 * 分享/收款二维码信息
 */
class ShareCodeModel {
    var url: String? = null // 二维码内容
    var qrcode: String? = null // 码号
    var shop_name: String? = null
    var shop_logo: String? = null
    var o_dh: String? = null // 绑定单号
}
