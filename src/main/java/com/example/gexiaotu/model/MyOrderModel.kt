/*
 * Holds one order with its goods lines. The order and each UserOrderBean are Serializable, so the
 * whole tree can travel in an Intent extra; any nested type added here must be Serializable too.
 */
package com.example.gexiaotu.model

import java.io.Serializable

/**
 * 我的订单的一项；经 Intent 传给确认收货页
 */
class MyOrderModel : Serializable {
    var o_dh: String? = null
    var o_zt: String? = null
    var wu_dh: String? = null
    var prod_numb: String? = null
    var total_pay: String? = null
    var sh_name: String? = null
    var sh_sj: String? = null
    var sh_addr: String? = null
    var user_order: List<UserOrderBean>? = null

    class UserOrderBean : Serializable {
        var prod_name: String? = null
        var prod_mony: String? = null
        var prod_numb: String? = null
        var l_key: String? = null
        var prod_pic: String? = null
    }
}
