/*
 * Holds one stored-value member row, keyed by user_id, with three separate balance fields as text.
 */
package com.example.gexiaotu.model

/**
 * 储值会员列表的一项
 */
class SaveListModel {
    var user_id: String? = null
    var u_name: String? = null
    var u_sj: String? = null
    var u_headimgurl: String? = null
    var amount_left: String? = null
    var cash_left: String? = null
    var total_left: String? = null
}
