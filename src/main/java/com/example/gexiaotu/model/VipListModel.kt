/*
 * Holds one entry's fields; unset strings stay null, numbers 0.
 */
package com.example.gexiaotu.model

class VipListModel {
    var u_headimgurl : String? = null   // 头像
    var u_name : String? = null
    var m_type : Int = 0
    var user_status : String? = null    // 状态
    var s_id : Int = 0
    var addTime : String? = null    // 时间
}
