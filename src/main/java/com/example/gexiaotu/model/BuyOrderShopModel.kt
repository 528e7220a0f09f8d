/*
 * Holds the shop shown when paying a bill: its identity, logo, both balances and the red-packet
 * cut rate, as text.
 */
package com.example.gexiaotu.model

class BuyOrderShopModel {
    var shop_id: String? = null
    var shop_name: String? = null
    var shop_logo: String? = null
    var store_left: String? = null // 储值余额
    var cash_left: String? = null // 现金余额
    var subsidy_rate: String? = null // 红包抽成比例
}
