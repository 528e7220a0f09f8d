/*
 * Holds merchant-side user info: an optional MUserInfoBean with token, shop and status fields,
 * plus an isExist flag read through a getter.
 */
package com.example.gexiaotu.model

/**
 * 商家端（Agent/GetUserInfo 等）返回的用户信息
 */
class UserInfo {
    var m_UserInfo: MUserInfoBean? = null

    /**
     * "1" 表示该用户已有商家端账号
     */
    private var isExist: String? = null

    /**
     * This is the only way to read the flag from outside, and nothing in this class writes it.
     */
    fun isExist(): String? = isExist

    class MUserInfoBean {
        var id: String? = null
        /**
         * Nullable like every field here, so callers must check it before building a request.
         */
        var token: String? = null
        var shop_id: String? = null
        var flag_leader: String? = null
        var flag_push: String? = null
        var flag_push_account: String? = null
        var shop_name: String? = null
        var shop_logo: String? = null
        var a_headimgurl: String? = null
        var telephone: String? = null
        /**
         * This and the other status fields below are text codes, so compare them against strings
         * such as "1".
         */
        var logoff: String? = null // 0 可注销 2 注销审核中
        var approve_state: String? = null // 0 未认证 1 审核中 2 已认证 3 认证驳回
        var approve_note: String? = null
        var closeFlag: String? = null // 1 营业中
        var is_splits_settle: String? = null
        var is_splits_manager: String? = null
        var unreads: String? = null
        var members_count: String? = null
        var fans_count: String? = null
        var relationUser: RelationUserBean? = null

        class RelationUserBean {
            var u_name: String? = null
            var u_headimgurl: String? = null
        }
    }
}
