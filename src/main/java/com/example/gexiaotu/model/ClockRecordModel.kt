/*
 * Holds a clock-in summary: total invested and earned, sign-ups and clock-in days.
 */
package com.example.gexiaotu.model

class ClockRecordModel {
    var total_input: String? = null // 总投入
    var total_reward: String? = null // 总收益
    var join_count: String? = null // 报名次数
    var clock_count: String? = null // 打卡天数
}
