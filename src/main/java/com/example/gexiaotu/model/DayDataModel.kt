package com.example.gexiaotu.model

/**
 * Today's real-time figures of the shop, under m_DailyData.
 */
class DayDataModel {
    var m_DailyData: MDailyDataBean? = null

    class MDailyDataBean {
        var proceeds: String? = null // 收款金额
        var quantity: String? = null // 收款笔数
        var collects: String? = null
        var store_use: String? = null // 储值使用
        var yh_amount: String? = null // 优惠金额
        var total_pay: String? = null
    }
}
