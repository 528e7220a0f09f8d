/*
 * Holds one order row for own or friend orders. order_type separates product orders from
 * pay-at-shop orders, and status is kept both as a code and as a name.
 */
package com.example.gexiaotu.model

/**
 * 用户订单/好友订单列表的一项
 */
class UserOrderModel {
    var o_dh: String? = null
    var order_type: String? = null // 1 线上商品订单，其他 买单
    var shop_id: String? = null
    var shop_name: String? = null
    var shop_logo: String? = null
    var u_name: String? = null
    var u_headimgurl: String? = null
    var o_zt: String? = null
    var zt_name: String? = null
    var create_time: String? = null
    var total_pay: String? = null
    var bank_pay: String? = null
}
