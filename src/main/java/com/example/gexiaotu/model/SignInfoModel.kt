/*
 * Holds the sign-in balance, the streak, today's flag and the month's day list in info.
 */
package com.example.gexiaotu.model

/**
 * 每日签到信息及本月签到日历
 */
class SignInfoModel {
    var jf_left: String? = null // 积分余额
    var serialSignIn: String? = null // 连续签到天数
    var today_signin: String? = null // 1 今日已签到
    var info: List<InfoBean>? = null

    /**
     * 日历的一天；无参构造的空对象用作月初的空白格
     */
    class InfoBean {
        /**
         * Blank calendar cells leave this field and every other field null, so check for null
         * before display.
         */
        var show_date: String? = null // 如 "6.15"
        var multiple: String? = null // 倍数，1 不显示
        var is_sign: String? = null // 1 已签到
        var amount: String? = null
    }
}
