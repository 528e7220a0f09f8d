/*
 * Holds collection totals, overall and for today, as nullable text.
 */
package com.example.gexiaotu.model

class AccumulativeTotalModel {
    var total_acmlt: String? = null // 累计收款
    var today_acmlt: String? = null // 今日收款
}
