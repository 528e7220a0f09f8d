/*
 * Holds a share reward summary: balance, profit and today's counts, all as nullable text.
 */
package com.example.gexiaotu.model

/**
 * 分享有礼汇总
 */
class ShareTotalModel {
    var moneyLeft: String? = null
    var profit_total: String? = null
    var day_order_count: String? = null
    var day_user_count: String? = null
}
