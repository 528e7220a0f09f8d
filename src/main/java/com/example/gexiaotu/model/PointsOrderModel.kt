/*
 * Holds one row of the points-mall order list. Order totals are kept as text, and the product
 * lines use this file's own nested LDetailBean.
 */
package com.example.gexiaotu.model

/**
 * 积分商城订单列表的一项
 */
class PointsOrderModel {
    var o_dh: String? = null
    var o_zt: String? = null // 3 已发货
    var zt_desc: String? = null
    var prod_numb: String? = null
    var total_pay: String? = null
    var jf_pay: String? = null
    var wu_dh: String? = null // 物流单号
    var l_detail: List<LDetailBean>? = null

    /**
     * This is a different class from PointsOrderDetailModel.LDetailBean, even though the fields
     * are identical.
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
