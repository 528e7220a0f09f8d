/*
 * Holds only the gid field, as nullable text.
 */
package com.example.gexiaotu.model

/**
 * 拼团支付成功结果
 */
class PayPinSuccessModel {
    var gid: String? = null // 拼团id
}
