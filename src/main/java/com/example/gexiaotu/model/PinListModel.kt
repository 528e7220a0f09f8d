/*
 * Holds one group product row. userIngCount is an Int defaulting to 0, while prices and rewards
 * are text; the avatar list may be null.
 */
package com.example.gexiaotu.model

/**
 * 拼团商品列表的一项
 */
class PinListModel {
    var id: String? = null
    var l_name: String? = null
    var l_danjia: String? = null
    var l_yj: String? = null
    var reward_owner: String? = null
    var reward: String? = null
    var reward_desc: String? = null
    var l_pic: String? = null
    var l_pic1: String? = null
    var userIngCount: Int = 0 // 正在拼团的人数
    var userIngImgs: List<String>? = null // 正在拼团的头像
}
