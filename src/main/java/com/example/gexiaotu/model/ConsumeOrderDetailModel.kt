/*
 * Holds one consumption order's shop, order, payment and status fields, all nullable Strings
 * starting at null, so amounts and times need parsing before any arithmetic.
 */
package com.example.gexiaotu.model

class ConsumeOrderDetailModel {

    var shop_name: String? = null
    var shop_id: String? = null
    var shop_logo: String? = null
    var o_id: String? = null
    var o_dh: String? = null
    var o_zt: String? = null
    var total_pay: String? = null
    var bank_pay: String? = null
    var create_date: String? = null
    var end_time: String? = null
    var payMethod: String? = null
    var pay_type: String? = null
    var zt_name: String? = null
    var zt_desc: String? = null
}
