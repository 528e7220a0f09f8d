/*
 * Holds one employee row; flag_leader is an Int that defaults to 0.
 */
package com.example.gexiaotu.model

class EmployeeListModel {
    var id: String? = null
    var agentName: String? = null
    var a_headimgurl: String? = null
    var flag_leader: Int = 0 // 0 店员, 其他 店长
}
