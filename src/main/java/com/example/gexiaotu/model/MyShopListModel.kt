/*
 * Holds one of my shops. approve_state and the four flag fields are Ints starting at 0, while
 * every other field, counts and rates included, is nullable text.
 */
package com.example.gexiaotu.model

/**
 * 我的店铺列表的一项
 */
class MyShopListModel {
    var id: String? = null
    var shop_name: String? = null
    var linkname: String? = null
    var telephone: String? = null
    var total_pay: String? = null
    var subsidy_rate: String? = null
    var nums: String? = null
    var approve_state: Int = 0 // 0 未认证 1 审核中 2 已认证 3 认证驳回
    var approve_note: String? = null
    var qrcode_flag: Int = 0
    var u_fig: Int = 0
    var share_flag: Int = 0
    var splits_flag: Int = 0
    var create_time: String? = null
    var address: String? = null
    var shop_logo: String? = null
}
