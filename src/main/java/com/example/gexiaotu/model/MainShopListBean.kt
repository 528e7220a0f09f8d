/*
 * Holds one shop row of the list; distance, rating and rates arrive as text, not numbers.
 */
package com.example.gexiaotu.model

/**
 * 商家列表的一项
 */
class MainShopListBean {
    var id: String? = null
    var shop_name: String? = null
    /**
     * Private; callers read it only through the is_drop() function below.
     */
    private var is_drop: String? = null
    var flag_voucher: String? = null
    var closeFlag: String? = null
    var star_rate: String? = null
    var dis: String? = null
    var address: String? = null
    var shop_class: String? = null
    var trade_name: String? = null
    var subsidy_rate: String? = null
    var shop_logo: String? = null

    fun is_drop(): String? = is_drop
}
