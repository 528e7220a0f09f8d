/*
 * Holds the online cart's totals and lines. The cart and each LCartBean both implement
 * Serializable, so the whole cart can be put into a Bundle.
 */
package com.example.gexiaotu.model

import java.io.Serializable

/**
 * 线上购物车；经 Bundle 传给购物车弹窗
 */
class ShopCarModel : Serializable {
    var total_num: String? = null
    var total_amount: String? = null
    var total_yj: String? = null // 原价合计
    var total_yf: String? = null // 运费
    var l_cart: List<LCartBean>? = null

    /**
     * This class must stay Serializable as well, or serializing the cart throws
     * NotSerializableException.
     */
    class LCartBean : Serializable {
        var p_id: String? = null
        var prod_name: String? = null
        var prod_mony: String? = null
        var prod_numb: String? = null
        var l_key: String? = null
        var prod_pic: String? = null
        var is_exchange: String? = null
        var is_delivery: String? = null
    }
}
