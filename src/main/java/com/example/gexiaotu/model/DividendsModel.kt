package com.example.gexiaotu.model

/**
 * One dividend task; task_zt "0" means still running.
 */
class DividendsModel {
    var o_dh: String? = null // 订单号
    var total_money: String? = null // 总积分
    var send_count: String? = null // 发放次数
    var send_money: String? = null // 已分红
    var create_time: String? = null
    var task_zt: String? = null // "0" 进行中
}
