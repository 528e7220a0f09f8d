/*
 * Holds a user's id, name and avatar address, all nullable text.
 */
package com.example.gexiaotu.model

class CheckUserModel {
    var u_id: String? = null
    var u_name: String? = null
    var u_headimgurl: String? = null
}
