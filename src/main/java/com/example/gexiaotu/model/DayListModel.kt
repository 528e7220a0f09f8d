package com.example.gexiaotu.model

/**
 * Today's collection totals and one page of its orders (info). Read inside an apply block.
 */
class DayListModel {
    var total_amount: String? = null
    var subsidy_base: String? = null
    var yh_amount: String? = null
    var recharge_amount: String? = null
    var info: List<InfoBean>? = null

    class InfoBean {
        var order_id: String? = null
        var order_time: String? = null
        var o_dh: String? = null // 订单号
        var total_amount: String? = null
        var yh_amount: String? = null // 优惠券
        var recharge_amount: String? = null // 余额
        var bank_pay: String? = null // 实付
    }
}
