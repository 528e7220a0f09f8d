/*
 * Combines order and refund detail in one holder: the order payment fields, the refund fields,
 * proof image URLs and the ordered product lines.
 */
package com.example.gexiaotu.model

/**
 * 订单/退款详情（核销确认、退款审核）
 */
class RefundInfoModel {
    var user: String? = null
    var sh_sj: String? = null
    var addr: String? = null
    var total_pay: String? = null
    var yh_amount: String? = null
    var bank_pay: String? = null
    var order_time: String? = null
    var o_dh: String? = null
    var refund_id: String? = null
    var refund_time: String? = null
    var r_money: String? = null
    var r_reason: String? = null
    var imgList: List<String>? = null // 退款凭证图片
    var user_orders: List<UserOrderBean>? = null

    /**
     * This product-line class is separate from the other UserOrderBean classes and adds prod_numb
     * and l_key.
     */
    class UserOrderBean {
        var prod_name: String? = null
        var prod_mony: String? = null
        var prod_numb: String? = null
        var l_key: String? = null
        var prod_pic: String? = null
    }
}
