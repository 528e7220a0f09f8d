/*
 * Holds period totals and one page of orders. The first four totals and the four period_amount
 * fields are separate strings, and nothing here derives one from another. Each InfoBean is one
 * order, with the same fields as DayListModel.InfoBean.
 */
package com.example.gexiaotu.model

/**
 * 按时间段的收款汇总与明细
 */
class MonthListModel {
    var total_amount: String? = null
    var subsidy_amount: String? = null
    var yh_amount: String? = null
    var recharge_amount: String? = null
    var period_amount_jy: String? = null
    var period_amount_sk: String? = null
    var period_amount_yh: String? = null
    var period_amount_cz: String? = null
    var info: List<InfoBean>? = null

    class InfoBean {
        var order_id: String? = null
        var order_time: String? = null
        var o_dh: String? = null
        var total_amount: String? = null
        var yh_amount: String? = null
        var recharge_amount: String? = null
        var bank_pay: String? = null
    }
}
