/*
 * Wraps the single shop_id returned after a shop is created.
 */
package com.example.gexiaotu.model

/**
 * 新建店铺返回的店铺id
 */
class ShopIdDataModel {
    var shop_id: String? = null
}
