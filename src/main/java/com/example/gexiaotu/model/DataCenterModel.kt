package com.example.gexiaotu.model

/**
 * Monthly reward summary: the total and one LDataBean per group, each holding its label/amount rows.
 */
class DataCenterModel {
    var account_total: String? = null // 合计
    var l_data: List<LDataBean>? = null

    class LDataBean {
        var date: String? = null // 分组标题（日期）
        var data: List<DataBean>? = null

        class DataBean {
            var textValue: String? = null // 名称
            var amount: String? = null // 金额
        }
    }
}
