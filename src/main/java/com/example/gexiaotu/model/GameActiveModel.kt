/*
 * Holds a check-in game's state: Int counters and status codes that default to 0, plus nullable
 * nested beans for the previous round's draw and this round's result.
 */
package com.example.gexiaotu.model

class GameActiveModel {

    var c_id = 0
    var total_input = 0
    var count_input = 0
    var myself_input = 0
    var c_zt = 0
    var prev_clock: PrevClockBean? = null // 上期打卡人
    var rule_img: String? = null // 规则图片
    /**
     * An Int, not a Boolean, so 0 is both a value and the default when unset.
     */
    var is_clock = 0 // 是否打卡
    var m_result: MResultBean? = null

    class PrevClockBean {
        var prev_c_id = 0
        var prev_nolock_count = 0
        var prev_lock_count = 0
        var luck_u_name: String? = null
        var luck_u_headimgurl: String? = null
        var luck_money: String? = null
    }

    class MResultBean {
        var result_c_id = 0
        var result_zt = 0
        var result_show = 0
        var result_input = 0
        var result_carveup = 0
    }


}
