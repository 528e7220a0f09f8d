/*
 * Holds a shop's full detail as the server sends it: plain fields, a picture list, vouchers,
 * reviews and goods. Two flags, is_recharge here and is_draw in each voucher, are private fields
 * read through functions of the same name, so callers write is_recharge() and is_draw() rather
 * than using a property. Each nested list may be null, so callers check it before iterating.
 */
package com.example.gexiaotu.model

/**
 * 商家详情
 */
class MainShopDetailModel {
    var shop_name: String? = null
    var address: String? = null
    var dis: String? = null
    var license_img: String? = null
    var latitude: String? = null
    var longitude: String? = null
    var telephone: String? = null
    var shop_logo: String? = null
    var shop_class: String? = null
    var subsidy_rate: String? = null
    var star_rate: String? = null
    var shopAbout: String? = null
    var nums_pj: String? = null
    var shop_vip: String? = null
    /**
     * Private; callers read it only through the is_recharge() function below.
     */
    private var is_recharge: String? = null
    var closeFlag: String? = null
    var open_time: String? = null
    var aloneAmount: String? = null
    var store_left: String? = null
    var shop_pic: List<String>? = null
    var l_voucher: List<LVoucherBean>? = null
    /**
     * Reviews reuse EvaluateListModel rather than a nested bean of their own.
     */
    var l_pj: List<EvaluateListModel>? = null
    var l_goods: List<LGoodsBean>? = null

    fun is_recharge(): String? = is_recharge

    class LVoucherBean {
        private var is_draw: String? = null
        var v_id: String? = null
        var dis_type: String? = null
        var v_amount: String? = null
        var v_limit: String? = null

        fun is_draw(): String? = is_draw
    }

    class LGoodsBean {
        var id: String? = null
        var l_name: String? = null
        var l_danjia: String? = null
        var l_key: String? = null
        var is_exchange: String? = null
        var is_delivery: String? = null
        var l_pic1: String? = null
    }
}
