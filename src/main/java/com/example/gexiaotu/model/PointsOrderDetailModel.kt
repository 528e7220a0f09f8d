/*
 * Holds the detail of one points-mall order. It has flat nullable text fields for status, address
 * and the payment split, an optional WuliuBean and a list of LDetailBean product lines.
 */
package com.example.gexiaotu.model

/**
 * 积分商城订单详情
 */
class PointsOrderDetailModel {
    var title: String? = null
    var zt_desc: String? = null
    var o_zt: String? = null
    var sh_name: String? = null
    var sh_addr: String? = null
    var total_pay: String? = null
    var jf_pay: String? = null
    var bank_pay: String? = null
    var o_yf: String? = null // 运费
    var start_date: String? = null
    var send_date: String? = null
    var o_dh: String? = null
    var wuliu: WuliuBean? = null
    var l_detail: List<LDetailBean>? = null

    /**
     * It has the same fields as PointsOrderModel.LDetailBean but is a separate class, so one
     * cannot be passed where the other is expected.
     */
    class LDetailBean {
        var prod_name: String? = null
        var prod_jf: String? = null
        var prod_money: String? = null
        var prod_numb: String? = null
        var gg_name: String? = null
        var prod_pic: String? = null
    }
}
