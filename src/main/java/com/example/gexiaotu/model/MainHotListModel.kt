/*
 * Holds one hot product: its id, name, price text, description and picture.
 */
package com.example.gexiaotu.model

/**
 * 热门商品列表的一项
 */
class MainHotListModel {
    var id: String? = null
    var l_name: String? = null
    var pricestr: String? = null
    var pro_des: String? = null
    var l_pic: String? = null
}
