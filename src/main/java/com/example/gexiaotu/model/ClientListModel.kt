/*
 * Holds one client row; the level and counts come as strings, so compare or parse them as text.
 */
package com.example.gexiaotu.model

class ClientListModel {
    var u_name: String? = null
    var u_sj: String? = null // 手机号
    var u_headimgurl: String? = null
    var u_level: String? = null // "1".."5"
    var team_count: String? = null // 团队人数
    var creat_time: String? = null // 加入时间
}
