/*
 * Holds one bindable shop: its id, name, address and logo.
 */
package com.example.gexiaotu.model

/**
 * 可绑定的商家
 */
class MerchantsListModel {
    var id: String? = null
    var shop_name: String? = null
    var address: String? = null
    var shop_logo: String? = null
}
