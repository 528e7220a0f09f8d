/*
 * The withdrawal rule values arrive as text, so t0Cost and t0DF must be parsed before computing
 * any fee.
 */
package com.example.gexiaotu.model

/**
 * 提现规则：平台费率、每笔代付费及说明
 */
class RuleModel {
    var t0Cost: String? = null // 平台费率（百分比）
    var t0DF: String? = null // 每笔代付费
    var note: String? = null
}
