/*
 * Holds one payment choice; codeValue is text, and isOpen starts false for each item.
 */
package com.example.gexiaotu.model

/**
 * 支付方式
 */
class PayMannerModel {
    var codeName: String? = null
    var codeValue: String? = null // 1 支付宝 2 微信
    var imgUrl: String? = null

    /**
     * 本地选中标记，不来自接口
     */
    var isOpen: Boolean = false
}
