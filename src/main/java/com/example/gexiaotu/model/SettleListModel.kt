/*
 * Holds a settlement total plus per-period entries. l_Settle may be null, and each entry carries
 * its own status code.
 */
package com.example.gexiaotu.model

/**
 * 结算记录：总金额及每期明细
 */
class SettleListModel {
    var settle_amount: String? = null
    var l_Settle: List<LSettleBean>? = null

    class LSettleBean {
        var period: String? = null
        var settle_amount: String? = null
        var o_zt: String? = null // 0-3 结算状态
    }
}
