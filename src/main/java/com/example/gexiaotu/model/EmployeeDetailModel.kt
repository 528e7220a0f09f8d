/*
 * Holds one employee's details; role is an Int starting at 0, unlike the text fields beside it.
 */
package com.example.gexiaotu.model

class EmployeeDetailModel {
    var agentName: String? = null
    var a_zh: String? = null // 员工账号
    var a_headimgurl: String? = null
    var create_time: String? = null // 添加时间
    var role: Int = 0 // 0 或 1
}
