/*
 * Holds one online product with a list of detail blocks; typeName says what kind each block is,
 * and the other block fields are all nullable text.
 */
package com.example.gexiaotu.model

/**
 * 线上商品详情
 */
class MainShopGoodsDetailModel {
    var l_name: String? = null
    var l_danjia: String? = null
    var l_yj: String? = null
    var cartNum: String? = null
    var e_num: String? = null
    var sales: String? = null
    var l_pic1: String? = null
    var details: List<DetailsBean>? = null

    class DetailsBean {
        var typeName: String? = null // img / word / video / separator
        var fileUrl: String? = null
        var contents: String? = null
        var firstImg: String? = null
    }
}
