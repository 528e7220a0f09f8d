/*
 * Holds the product management list. The outer holder is not Serializable, but each LDtProdBean
 * and its DetailsBean blocks are, so a single product can go into an Intent.
 */
package com.example.gexiaotu.model

import java.io.Serializable

/**
 * 商品管理列表；单个商品经 Intent 传给编辑页
 */
class ShopManageModel {
    var l_DtProd: List<LDtProdBean>? = null

    /**
     * details must stay a list of Serializable blocks, or writing the product into an Intent
     * fails.
     */
    class LDtProdBean : Serializable {
        var id: String? = null
        var l_name: String? = null
        var l_key: String? = null // 规格
        var l_danjia: String? = null
        var e_num: String? = null // 库存
        var sales: String? = null
        var l_pic1: String? = null
        var cateID: String? = null
        var details: List<DetailsBean>? = null

        /**
         * 商品详情的一块：图片、视频、文字或分隔标题
         */
        class DetailsBean : Serializable {
            var typeName: String? = null // img / video / word / separator
            var fileUrl: String? = null
            var firstImg: String? = null // 视频封面
            var contents: String? = null

            /**
             * 本地选中标记，不来自接口
             */
            var isOpen: Boolean = false
        }
    }
}
