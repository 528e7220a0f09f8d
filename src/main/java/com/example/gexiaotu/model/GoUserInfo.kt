package com.example.gexiaotu.model

/**
 * Answer of Agent/GoUserInfo: whether the agent also has a user account, and that account.
 */
class GoUserInfo {
    var isExist: String? = null // "1" 存在用户端账号
    var m_UserInfo: MUserInfoBean? = null

    class MUserInfoBean {
        var id: String? = null
        var token: String? = null
        var account_bind: String? = null // "0" 未绑定公众号
    }
}
