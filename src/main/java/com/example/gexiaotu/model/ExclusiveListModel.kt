/*
 * Holds one shop with exclusive quota: its id, name, logo, remaining quota and nearest due time.
 */
package com.example.gexiaotu.model

class ExclusiveListModel {
    var s_id: String? = null
    var shop_name: String? = null
    var shop_logo: String? = null
    var amount_left: String? = null // 剩余额度
    var last_duetime: String? = null // 最近到期
}
