/*
 * Holds three stored-value totals, each as nullable text to parse before use.
 */
package com.example.gexiaotu.model

/**
 * 储值汇总
 */
class SaveInfoModel {
    var amount_left: String? = null
    var amount_today: String? = null
    var amount_total: String? = null
}
