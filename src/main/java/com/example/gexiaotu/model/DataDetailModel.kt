package com.example.gexiaotu.model

/**
 * Order detail. Read inside an apply block of an activity: it has no `phone`, so that name stays
 * the activity's.
 */
class DataDetailModel {
    var u_name: String? = null
    var u_sj: String? = null // 手机号
    var hide_phone: String? = null
    var u_headimgurl: String? = null
    var o_dh: String? = null // 订单号
    var o_zt: String? = null // 订单状态
    var title: String? = null // 状态文字
    var total_pay: String? = null // 订单金额
    var yh_amount: String? = null // 优惠金额
    var recharge_amount: String? = null // 储值抵扣
    var bank_pay: String? = null // 实付
    var create_date: String? = null
    var end_time: String? = null // 支付时间
    var pay_method: String? = null // 支付方式
}
