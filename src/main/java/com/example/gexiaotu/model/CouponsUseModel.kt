/*
 * Holds a coupon's claimed and used counts, both delivered as strings.
 */
package com.example.gexiaotu.model

class CouponsUseModel {
    var nums_get: String? = null // 领取数量
    var nums_use: String? = null // 使用数量
}
