/*
 * Holds personal center figures: two balances, total profit, and team and shop counts, all kept as
 * strings.
 */
package com.example.gexiaotu.model

class CenterDataModel {
    var wages_left: String? = null // 工资余额
    var perk_left: String? = null // 津贴余额
    var profit_total: String? = null // 累计收益
    var team_count: String? = null // 团队人数
    var shop_count: String? = null // 商家数量
}
