package com.example.gexiaotu.model

/**
 * One used coupon; note carries the coupon code.
 */
class CouponsRecordModel {
    var v_name: String? = null
    var u_name: String? = null
    var dis_type: String? = null // 1 满减 2 折扣
    var v_amount: String? = null
    var v_discount: String? = null
    var limit: String? = null
    var highest: String? = null
    var note: String? = null // 券码
    var end_time: String? = null // 核销时间
}
