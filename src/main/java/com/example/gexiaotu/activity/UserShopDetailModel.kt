/*
 * Serializable data holder for a shop item's detail: string fields, one nested MShopBean, a list
 * of LGgBean entries and a list of picture strings. Every field is nullable and stays null until
 * something assigns it, so readers must null-check each value.
 */
package com.example.gexiaotu.activity

import java.io.Serializable

class UserShopDetailModel: Serializable {
    var m_shop: MShopBean? = null
    var l_name: String? = null
    var l_jf: String? = null
    var l_danjia: String? = null
    var limit_nums: String? = null
    var l_yj: String? = null
    var e_num: String? = null
    var l_text: String? = null
    var page_view: String? = null
    var sales: String? = null
    var l_yf: String? = null
    var service_phone: String? = null
    var send_method: String? = null
    var id: String? = null
    /**
     * Each LGgBean carries its own id, picture, name, price and count as strings.
     */
    var l_gg: MutableList<LGgBean>? = null
    var l_pic: MutableList<String>? = null

    class MShopBean : Serializable{
        var shop_name: String? = null
        var shop_logo: String? = null
        var address: String? = null
        var open_time: String? = null
        var latitude: String? = null
        var longitude: String? = null
    }

    class LGgBean : Serializable{
        var gg_id: String? = null
        var pic1: String? = null
        var gg_name: String? = null
        var salesprice: String? = null
        var jfs: String? = null
        var counts: String? = null
    }
}
