package com.example.gexiaotu.model

class GameRecordListModel {
    var is_clock: Int = 0 // 0 待打卡, 1 打卡成功, 2 打卡失败
    var reward_amount: String? = null // 获得
    var loss_amount: String? = null // 损失
    var c_id: String? = null // 期数
    var create_time: String? = null
    var joint_amount: String? = null // 投入
}
