/*
 * Holds one claimable coupon; its activity and claimed states are string codes compared as text.
 */
package com.example.gexiaotu.model

class GetCouponsModel {
    var c_name: String? = null
    var c_amount: String? = null
    var c_note: String? = null
    var c_flag: String? = null // "0" "1" "2" 活动状态
    var is_draw: String? = null // "0" 未领取
}
