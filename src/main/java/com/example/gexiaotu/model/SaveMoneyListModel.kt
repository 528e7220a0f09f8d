/*
 * Holds one ledger row. amount and cash_amount are text, and direction, not the amount, tells
 * incoming from outgoing.
 */
package com.example.gexiaotu.model

/**
 * 会员储值流水的一行
 */
class SaveMoneyListModel {
    var createTime: String? = null
    var note: String? = null
    var direction: String? = null // 1 收入，其他 支出
    var amount: String? = null
    var cash_amount: String? = null
}
