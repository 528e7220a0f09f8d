/*
 * Holds client totals for history and today, plus visitor and new-client counts, as strings.
 */
package com.example.gexiaotu.model

class ClientTotalModel {
    var history_quantity: String? = null // 历史客户
    var today_quantity: String? = null // 今日客户
    var persons: String? = null // 访客
    var new_persons: String? = null // 新增客户
}
