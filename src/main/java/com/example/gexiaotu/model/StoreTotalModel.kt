/*
 * Holds two totals, recharge money and vouchers, as nullable text.
 */
package com.example.gexiaotu.model

/**
 * 充值金/代金券合计
 */
class StoreTotalModel {
    var store_total: String? = null
    var cash_total: String? = null
}
