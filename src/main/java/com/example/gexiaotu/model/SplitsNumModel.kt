/*
 * Holds cost-sharing totals and the rate, each as nullable text to parse before arithmetic.
 */
package com.example.gexiaotu.model

/**
 * 分摊合计
 */
class SplitsNumModel {
    var total_amount: String? = null
    var this_amount: String? = null
    var last_amount: String? = null
    var splits_rate: String? = null // 分摊比例（百分比）
}
