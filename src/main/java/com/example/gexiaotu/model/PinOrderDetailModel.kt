/*
 * Holds a group order's detail: a status code with its display text, rewards, expiry, delivery
 * contact, amounts and the ordered goods. title_id is a string code compared as text, and title
 * carries its wording.
 */
package com.example.gexiaotu.model

/**
 * 拼团订单详情
 */
class PinOrderDetailModel {
    var title_id: String? = null // 1 未拼中 2 待发货 3 已发货 4 交易完成 5 等待成团
    var title: String? = null
    var reward: String? = null
    var reward_owner: String? = null
    var expire_time: String? = null
    var sh_name: String? = null
    var sh_sj: String? = null
    var sh_addr: String? = null
    var o_yf: String? = null
    var total_pay: String? = null
    var bank_pay: String? = null
    var gid: String? = null
    var start_date: String? = null
    var o_dh: String? = null
    var user_order: List<UserOrderBean>? = null
    var wuliu: WuliuBean? = null

    /**
     * One goods line of the order: its product id, name, price and picture.
     */
    class UserOrderBean {
        var p_id: String? = null
        var prod_name: String? = null
        var prod_mony: String? = null
        var prod_pic: String? = null
    }
}
