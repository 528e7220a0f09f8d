/*
 * Holds a cost-sharing shop row: contact details, sharing rate, and the total, this-month and
 * last-month amounts, all nullable text.
 */
package com.example.gexiaotu.model

/**
 * 分摊商家列表的一项
 */
class ShopPartakeListModel {
    var id: String? = null
    var shop_name: String? = null
    var splits_rate: String? = null // 分摊比例（百分比）
    var linkname: String? = null
    var telephone: String? = null
    var total_amount: String? = null
    var this_amount: String? = null // 本月结算
    var last_amount: String? = null // 上月结算
}
