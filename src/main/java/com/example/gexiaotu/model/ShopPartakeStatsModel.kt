/*
 * Holds one statistics point: a time label and its amount, both text.
 */
package com.example.gexiaotu.model

/**
 * 分摊结算统计的一行（按日/按月）
 */
class ShopPartakeStatsModel {
    var times: String? = null
    var amount: String? = null
}
