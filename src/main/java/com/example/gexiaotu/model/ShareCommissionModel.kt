/*
 * Lists split-account users, each with a per-user rate, plus a sum_rate total. Both rates are
 * percentage text and need parsing before any comparison.
 */
package com.example.gexiaotu.model

/**
 * 分账用户列表及总比例
 */
class ShareCommissionModel {
    var sum_rate: String? = null // 总比例（百分比）
    var l_user: List<LUserBean>? = null

    class LUserBean {
        var u_name: String? = null
        var u_sj: String? = null
        var rate: String? = null // 分账比例（百分比）
        var u_headimgurl: String? = null
    }
}
