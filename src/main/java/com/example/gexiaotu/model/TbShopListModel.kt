/*
 * Holds the rebate product list. The holder is not Serializable, but each ResultListBean and its
 * tag beans are, so one product can go into a Bundle.
 */
package com.example.gexiaotu.model

import java.io.Serializable

/**
 * 淘宝返利商品列表；单个商品经 Bundle 传给商品弹窗
 */
class TbShopListModel {
    var resultList: List<ResultListBean>? = null

    class ResultListBean : Serializable {
        var title: String? = null
        var pictUrl: String? = null
        var clickUrl: String? = null // 推广链接
        var finalPromotionPrice: String? = null // 券后价
        var zkFinalPrice: String? = null // 天猫价
        var incomeAmount: String? = null // 返积分
        /**
         * This is an Int defaulting to 0, so a missing value reads the same as code 0.
         */
        var userType: Int = 0 // 0 淘宝 1 天猫 3 特价版
        var promotionTagList: List<PromotionTagListBean>? = null

        class PromotionTagListBean : Serializable {
            var promotionDesc: String? = null
        }
    }
}
