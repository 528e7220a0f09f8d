package com.example.gexiaotu.model

/**
 * One shop the agent can switch to; flagCurrent "1" marks the current one.
 */
class HandoffListModel {
    var shopID: String? = null
    var shop_name: String? = null
    var shop_logo: String? = null
    var address: String? = null
    var flagCurrent: String? = null
}
