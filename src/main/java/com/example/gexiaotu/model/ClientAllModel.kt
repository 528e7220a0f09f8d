/*
 * Holds one client's profile: avatar, name, phone, referrer, and team, direct and indirect friend
 * counts, all as text.
 */
package com.example.gexiaotu.model

class ClientAllModel {
    var u_headimgurl: String? = null
    var u_name: String? = null
    var u_sj: String? = null // 手机号
    var team_total: String? = null // 团队人数
    var up_u_name: String? = null // 推荐人
    var direct_count: String? = null // 直推好友
    var indirect_count: String? = null // 间推好友
}
