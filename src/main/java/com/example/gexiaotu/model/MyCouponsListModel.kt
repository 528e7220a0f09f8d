/*
 * Serves several coupon lists with one shape; every server field is nullable text, and dis_type is
 * compared as a string code. isOpen starts false for each new item.
 */
package com.example.gexiaotu.model

/**
 * 优惠券的一项（我的优惠券、使用记录、下单可用券）
 */
class MyCouponsListModel {
    var v_id: String? = null
    var shop_id: String? = null
    var amount: String? = null
    var dis_type: String? = null // 1 满减券 2 折扣券
    var limit: String? = null
    var highest: String? = null
    var v_name: String? = null
    var shop_name: String? = null
    var end_time: String? = null
    var use_show: String? = null
    var note: String? = null
    var usable_note: String? = null
    var deduct_amount: String? = null

    /**
     * 本地选中标记，不来自接口
     */
    var isOpen: Boolean = false
}
