/*
 * Holds a group product with its reward and a list of member avatars; each avatar sits in its own
 * bean.
 */
package com.example.gexiaotu.model

/**
 * 拼团详情
 */
class PinDetailModel {
    var prod_pic: String? = null
    var prod_name: String? = null
    var reward: String? = null
    var groupNums: String? = null
    var groupgame_pic: String? = null
    var userImgs: List<UserImgsBean>? = null

    class UserImgsBean {
        var u_headimgurl: String? = null
    }
}
