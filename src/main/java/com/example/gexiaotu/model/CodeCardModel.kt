/*
 * Holds the salesperson's name and phone number, both as nullable text.
 */
package com.example.gexiaotu.model

class CodeCardModel {
    var bd_user_name: String? = null // 业务员
    var bd_user_phone: String? = null // 业务员电话
}
