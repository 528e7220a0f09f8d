/*
 * Holds the cost-sharing setup: a flag, a rate and the shop list, where each shop carries a local
 * isOpen selection.
 */
package com.example.gexiaotu.model

/**
 * 分摊设置：是否已分摊、分摊比例及可选商家
 */
class SplitsShopModel {
    var is_splits: String? = null // 1 已分摊
    var splits_rate: String? = null // 分摊比例（百分比）
    var l_shop: List<LShopBean>? = null

    /**
     * isOpen defaults to false, so every shop starts unselected after construction.
     */
    class LShopBean {
        var id: String? = null
        var shop_name: String? = null
        var address: String? = null
        var shop_logo: String? = null

        /**
         * 本地选中标记，不来自接口
         */
        var isOpen: Boolean = false
    }
}
