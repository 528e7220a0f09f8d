package com.example.gexiaotu.model

/**
 * Fan income totals (the server spells them "totoal") and one page of orders (info).
 */
class FansLogsModel {
    var totoal_amount_all: String? = null // 累计
    var totoal_amount_month: String? = null // 当月
    var totoal_amount_today: String? = null // 今日
    var totoal_amount_yesterday: String? = null // 昨日
    var period_amount_all: String? = null // 累计收益
    var period_amount_month: String? = null // 当月收益
    var info: List<InfoBean>? = null

    class InfoBean {
        var order_time: String? = null
        var note: String? = null
        var total_amount: String? = null
    }
}
