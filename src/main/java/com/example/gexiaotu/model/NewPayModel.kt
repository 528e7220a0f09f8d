/*
 * The six fields from appId to paySign belong together as one signed set, and every field here,
 * amounts included, is nullable text.
 */
package com.example.gexiaotu.model

/**
 * 买单支付下单结果（支付宝 sdkBody / 微信签名字段 / h5 地址，及立减信息）
 */
class NewPayModel {
    var sdkBody: String? = null
    var pay_reduce: String? = null
    var end_time: String? = null
    var total_pay: String? = null
    var cash_pay: String? = null
    var h5_url: String? = null
    var appId: String? = null
    var partnerId: String? = null
    var prepayId: String? = null
    var nonceStr: String? = null
    var timeStamp: String? = null
    var paySign: String? = null
}
