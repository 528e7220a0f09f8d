/*
 * One QR code entry; every field is a nullable String starting at null.
 */
package com.example.gexiaotu.model

class CodeListModel {

    var sq_id: String? = null
    var qrcode: String? = null
    var subsidy_rate: String? = null // 扶持
    var is_default: String? = null // 是否默认
}
