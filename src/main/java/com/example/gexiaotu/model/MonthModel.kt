/*
 * Pairs the the_day2 label with its amount, both nullable text.
 */
package com.example.gexiaotu.model

/**
 * 按月/按日收款的一行
 */
class MonthModel {
    var the_day2: String? = null
    var amount: String? = null
}
