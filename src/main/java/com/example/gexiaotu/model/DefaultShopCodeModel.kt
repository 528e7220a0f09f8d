/*
 * Holds the shop's default plate id, QR image, logo, name and QR content, as text.
 */
package com.example.gexiaotu.model

class DefaultShopCodeModel {
    var sq_id: String? = null // "0" 未绑定码牌
    var qrcode: String? = null
    var shop_logo: String? = null
    var shop_name: String? = null
    var url: String? = null // 二维码内容
}
