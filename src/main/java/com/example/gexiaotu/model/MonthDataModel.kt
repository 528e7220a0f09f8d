/*
 * The monthly figures sit in m_MontylyData, spelled as shown, and that bean may be null.
 */
package com.example.gexiaotu.model

/**
 * 商家本月实时数据
 */
class MonthDataModel {
    var m_MontylyData: MMontylyDataBean? = null

    class MMontylyDataBean {
        var proceeds: String? = null
        var quantity: String? = null
        var collects: String? = null
        var total_amount: String? = null
    }
}
