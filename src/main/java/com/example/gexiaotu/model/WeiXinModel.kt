/*
 * Holds the WeChat App Pay parameters as text: app and partner ids, prepay id, nonce, timestamp
 * and signature.
 */
package com.example.gexiaotu.model

/**
 * 微信 App 支付的签名参数
 */
class WeiXinModel {
    var appId: String? = null
    var partnerId: String? = null
    var prepayId: String? = null
    var nonceStr: String? = null
    var timeStamp: String? = null
    var paySign: String? = null
}
