/*
 * Holds one group-buy order entry: its own order fields plus a nested list of product lines. All
 * of them are nullable vars that start as null.
 */
package com.example.gexiaotu.model

/**
 * 拼团订单列表的一项
 */
class PinOrderModel {
    var o_dh: String? = null
    var gid: String? = null
    var title: String? = null
    var title_id: String? = null // 1 未拼中 2-4 已拼中 5 待支付
    var reward: String? = null
    var reward_owner: String? = null
    var user_order: List<UserOrderBean>? = null

    class UserOrderBean {
        var p_id: String? = null
        var prod_name: String? = null
        var prod_mony: String? = null
        var prod_pic: String? = null
    }
}
