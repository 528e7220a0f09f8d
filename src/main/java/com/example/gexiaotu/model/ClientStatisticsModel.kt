package com.example.gexiaotu.model

/**
 * One date of the client chart; the three counts are whole numbers.
 */
class ClientStatisticsModel {
    var date: String? = null
    var persons: Int = 0 // 访客数量
    var new_persons: Int = 0 // 新增客户
    var quantity: Int = 0 // 成交客户
}
