package com.example.gexiaotu.model

/**
 * Balance totals; each screen shows the fields it needs as delivered text.
 */
class BalanceDataModel {
    var sun_get: String? = null // 获得
    var sum_use: String? = null // 使用
    var wages_left: String? = null // 工资余额
    var perk_left: String? = null // 津贴余额
    var consume_sum: String? = null // 消费额度
    var public_left: String? = null // 通用额度
    var jf_left: String? = null // 积分余额
}
