/*
 * Splits the shop menu into two lists: categories in l_cate and product groups in l_prod, matched
 * by equal id.
 */
package com.example.gexiaotu.model

/**
 * 店铺菜单：左侧分类与右侧按分类分组的商品
 */
class ShopMenuModel {
    var l_cate: List<LCateBean>? = null
    var l_prod: List<LProdBean>? = null

    class LCateBean {
        var id: String? = null
        var title: String? = null // 分类名
    }

    /**
     * 一个分类下的商品组；id 与 LCateBean.id 对应
     */
    class LProdBean {
        /**
         * Match this id against LCateBean.id to find a category's products. The group's options
         * list holds those products.
         */
        var id: String? = null
        var title: String? = null
        var options: List<OptionsBean>? = null

        class OptionsBean {
            var id: String? = null
            var l_name: String? = null
            var l_danjia: String? = null
            var l_key: String? = null
            var l_pic1: String? = null
            var is_exchange: String? = null
            var is_delivery: String? = null
        }
    }
}
