/*
 * Holds one statistics row: a time label, an amount and a count.
 */
package com.example.gexiaotu.model

/**
 * 金额统计的一行
 */
class MoneyStatsModel {
    var times: String? = null
    var amount: String? = null
    var nums: String? = null
}
