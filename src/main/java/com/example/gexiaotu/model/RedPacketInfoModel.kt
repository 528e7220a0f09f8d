/*
 * Holds a red packet summary: totals and counts, all as nullable text.
 */
package com.example.gexiaotu.model

/**
 * 红包收发汇总
 */
class RedPacketInfoModel {
    var u_name: String? = null
    var totalAmount: String? = null
    var counts: String? = null
    var luck_count: String? = null // 手气最佳次数
}
