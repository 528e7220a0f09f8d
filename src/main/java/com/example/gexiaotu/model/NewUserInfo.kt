/*
 * Wraps the user profile in m_UserInfo, which may be null, so callers check it before reading any
 * field. The profile mixes identity, status codes and balances, all as nullable text, and ends
 * with the agency list.
 */
package com.example.gexiaotu.model

/**
 * 用户端（LoginRegist/GetUserInfo 等）返回的用户信息
 */
class NewUserInfo {
    var m_UserInfo: MUserInfoBean? = null

    class MUserInfoBean {
        var id: String? = null
        var token: String? = null
        var u_sj: String? = null // 手机号
        var u_name: String? = null
        var u_headimgurl: String? = null
        var u_level: String? = null
        /**
         * The status fields here are string codes, so compare them with text such as "1", not with
         * numbers.
         */
        var realAuth: String? = null // 1 已实名
        var account_bind: String? = null // 0 未绑定微信
        var logoff: String? = null // 0 可注销 2 注销审核中
        var flag_push: String? = null
        var alipay_id: String? = null
        var alipay_name: String? = null
        var account_total: String? = null
        var moneyLeft: String? = null
        var shop_voucher: String? = null
        var aloneAmount: String? = null // 专享额度
        var giveAmount: String? = null // 赠送额度
        var store_left: String? = null // 充值金
        var voucher: String? = null // 优惠券
        var nums_nopay: String? = null
        var nums_use: String? = null
        var l_agency: List<LAgencyBean>? = null

        /**
         * One agency row: the area name and agency type, both text.
         */
        class LAgencyBean {
            var agency_areaName: String? = null
            var agency_type: String? = null
        }
    }
}
