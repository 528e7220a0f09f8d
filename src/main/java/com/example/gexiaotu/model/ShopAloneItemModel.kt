/*
 * Holds one exclusive-quota entry keyed by acc_id, with its amounts and dates kept as text.
 */
package com.example.gexiaotu.model

/**
 * 专享额度明细的一项
 */
class ShopAloneItemModel {
    var acc_id: String? = null
    var note: String? = null
    var amount_left: String? = null
    var amount_give: String? = null
    var due_time: String? = null
    var create_time: String? = null
    var surplus_time: String? = null // 剩余时间，空则不显示
}
