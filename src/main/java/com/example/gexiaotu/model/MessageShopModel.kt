/*
 * Holds one recommended product; width and height are text and must be parsed before any numeric
 * use.
 */
package com.example.gexiaotu.model

/**
 * 消息页推荐商品
 */
class MessageShopModel {
    var id: String? = null
    var l_name: String? = null
    var l_jf: String? = null
    var l_danjia: String? = null
    var l_pic: String? = null
    var width: String? = null // 图片宽
    var height: String? = null // 图片高
}
