/*
 * Holds the rebate order summary totals as text, plus resultList with the individual orders.
 */
package com.example.gexiaotu.model

/**
 * 淘宝返利订单：汇总及订单列表
 */
class TbOrderListModel {
    var total_amount: String? = null
    var total_tk: String? = null
    var total_tk_today: String? = null
    var total_tk_month: String? = null
    var total_tk_lastmonth: String? = null
    var resultList: List<ResultListBean>? = null

    class ResultListBean {
        var tradeParentId: String? = null // 订单编号
        /**
         * Defaults to the Int 0, which is none of the listed status codes, so a missing status
         * never matches them. tkStatusName is a separate nullable text field.
         */
        var tkStatus: Int = 0 // 3 已结算 12 已付款 13 已失效 14 已收货
        var tkStatusName: String? = null
        var itemTitle: String? = null
        var itemImg: String? = null
        var sellerShopTitle: String? = null
        var tbPaidTime: String? = null
        var alipayTotalPrice: String? = null // 实际支付
        var pubShareFee: String? = null
        var payPrice: String? = null
        var payPrice_jf: String? = null // 积分
    }
}
