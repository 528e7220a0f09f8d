/*
 * Holds one withdrawal row: date, title, amount, a status code with its name, and a note.
 */
package com.example.gexiaotu.model

/**
 * 提现记录的一行
 */
class WithdrawalDetailModel {
    var start_date: String? = null
    var title: String? = null
    var amount: String? = null
    var o_zt: String? = null // 0 审核中 1 成功 2 失败
    var o_ztName: String? = null
    var note: String? = null // 失败原因
}
