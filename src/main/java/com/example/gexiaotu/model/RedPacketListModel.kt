package com.example.gexiaotu.model

/**
 * 发出/收到的红包列表的一项
 */
class RedPacketListModel {
    var r_o_dh: String? = null // 红包单号
    var typeID: String? = null // 红包类型 1-3
    var amount: String? = null
    var r_name: String? = null
    var progress: String? = null // 领取进度
    var createTime: String? = null
    var robFlag: String? = null // 0 可转发 1 已失效 2 已领完
}
