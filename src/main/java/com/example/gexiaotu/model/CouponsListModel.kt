package com.example.gexiaotu.model

import java.io.Serializable

/**
 * One shop coupon; dis_type "1" is a cash-off coupon, "2" a discount. Passed on through an Intent.
 */
class CouponsListModel : Serializable {
    var id: String? = null
    var v_name: String? = null // 券名称
    var dis_type: String? = null // 1 满减 2 折扣
    var v_amount: String? = null // 减免金额
    var v_discount: String? = null // 折扣
    var limit: String? = null // 满多少可用
    var highest: String? = null // 最高抵扣
    var stopflag: String? = null // "0" 停用
    var note: String? = null // 备注
    var v_number: String? = null // 数量
    var begin_time: String? = null
    var end_time: String? = null
    var usage_range: String? = null // 使用范围
}
