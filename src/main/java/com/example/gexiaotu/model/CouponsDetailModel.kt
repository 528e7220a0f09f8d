/*
 * Holds one coupon's shop and name with its total, claimed and used counts, as text.
 */
package com.example.gexiaotu.model

class CouponsDetailModel {
    var shop_name: String? = null
    var v_name: String? = null // 券名称
    var v_number: String? = null // 总数量
    var nums_get: String? = null // 领取数量
    var nums_use: String? = null // 使用数量
}
