/*
 * Holds subsidy task progress: order amounts plus diff_num and pross_num, which are text and must
 * be parsed as integers.
 */
package com.example.gexiaotu.model

/**
 * 消费补贴任务（进行中的任务及任务记录）
 */
class UserMainTaskModel {
    var shop_name: String? = null
    var o_dh: String? = null
    var create_time: String? = null
    var pay_amount: String? = null
    var subsidy_amount: String? = null
    var diff_num: String? = null // 还差单数
    var pross_num: String? = null // 已完成单数（整数文本）
}
