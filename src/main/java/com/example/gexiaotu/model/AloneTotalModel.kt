/*
 * Holds the exclusive total with the nearest due amount and due time, as text.
 */
package com.example.gexiaotu.model

class AloneTotalModel {
    var alone_total: String? = null // 专属总金额
    var last_dueamount: String? = null // 最近到期金额
    var last_duetime: String? = null // 最近到期时间
}
