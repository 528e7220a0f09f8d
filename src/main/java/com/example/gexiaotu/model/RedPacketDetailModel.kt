/*
 * Holds a red packet's detail, with counts and state as text codes, plus dt_item, its list of
 * claim records.
 */
package com.example.gexiaotu.model

/**
 * 红包详情及领取记录
 */
class RedPacketDetailModel {
    var typeID: String? = null // 红包类型 1-3
    var rec_number: String? = null // 已领个数
    var r_number: String? = null // 总个数
    var robFlag: String? = null // 0-3 领取状态
    var expireTime: String? = null
    var u_headimgurl: String? = null
    var u_name: String? = null
    var r_name: String? = null
    var amountTotal: String? = null
    var amount: String? = null
    /**
     * May be null. Each DtItemBean carries its own name, avatar, time and amount.
     */
    var dt_item: List<DtItemBean>? = null

    class DtItemBean {
        var createTime: String? = null
        var u_name: String? = null
        var amount: String? = null
        var luck_King: String? = null // 1 手气最佳
        var u_headimgurl: String? = null
    }
}
