package com.example.gexiaotu.model

/**
 * One member of a group buy; flag_winner "1" marks the winner.
 */
class GroupListModel {
    var u_name: String? = null
    var u_headimgurl: String? = null
    var updateTime: String? = null // 参团时间
    var flag_winner: String? = null
}
