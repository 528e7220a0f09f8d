package com.example.gexiaotu.model

/**
 * One customer review of a shop, shown by MainShopEvaluateAdapter and ShopEvaluateListAdapter.
 */
class EvaluateListModel {
    var u_name: String? = null
    var u_headimgurl: String? = null
    var content: String? = null // 评价内容
    var create_time: String? = null
    var imgs: List<String>? = null // 评价图片
}
