/*
 * Holds one shared-cost row: time, order number and amount, all as text.
 */
package com.example.gexiaotu.model

/**
 * 分摊明细的一行
 */
class ShopPartakeDetail {
    var createtime: String? = null
    var o_dh: String? = null
    var amount: String? = null
}
