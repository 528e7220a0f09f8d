/*
 * Holds the group-buy product detail. It implements Serializable, so it can be put into an Intent
 * extra for the order page. Every field is nullable and starts as null.
 */
package com.example.gexiaotu.model

import java.io.Serializable

/**
 * 拼团商品详情；经 Intent 传给拼团下单页
 */
class PinShopDetailModel : Serializable {
    var id: String? = null
    var l_name: String? = null
    var reward_owner: String? = null
    var reward: String? = null
    var history_num: String? = null
    var l_danjia: String? = null
    var l_yj: String? = null
    var l_yf: String? = null // 运费
    var purchases_notes: String? = null
    var groupgame_pic: String? = null
    /**
     * May be null rather than an empty list.
     */
    var l_pic: List<String>? = null
    var l_text: String? = null // html
}
