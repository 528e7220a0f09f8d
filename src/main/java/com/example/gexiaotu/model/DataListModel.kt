/*
 * Holds one order row of a list; the status arrives as a string code with its display text beside
 * it, and the phone comes both plain and masked.
 */
package com.example.gexiaotu.model

class DataListModel {
    var order_id: String? = null
    var o_dh: String? = null // 订单编号
    var o_zt: String? = null // 订单状态, "4" 灰色
    var title: String? = null // 状态文字
    var u_name: String? = null
    var u_sj: String? = null // 手机号
    var hide_phone: String? = null // 隐藏中间位的手机号
    var u_headimgurl: String? = null
    var create_date: String? = null // 下单时间
    var total_pay: String? = null
}
