package com.example.gexiaotu.model

/**
 * 储值收款码信息
 */
class RechargeCodeInfoModel {
    var amount: String? = null // 充值金额
    var give_amount: String? = null // 赠送金额
    var dueTime: String? = null // 截止时间
}
