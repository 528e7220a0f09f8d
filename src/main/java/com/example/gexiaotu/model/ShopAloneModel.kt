/*
 * Holds one shop's exclusive-quota summary: name, remaining total and expiring amount.
 */
package com.example.gexiaotu.model

/**
 * 商家专享额度汇总
 */
class ShopAloneModel {
    var shop_name: String? = null
    var total_left: String? = null
    var will_expire: String? = null // 将过期金额
}
