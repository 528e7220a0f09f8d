/*
 * Implements Serializable, so a stored-value activity can be put into an Intent extra.
 */
package com.example.gexiaotu.model

import java.io.Serializable

/**
 * 储值活动：充值金额与赠送代金券；经 Intent 传给编辑页
 */
class SaveActiveListModel : Serializable {
    var id: String? = null
    var amount: String? = null
    var give_cash: String? = null
}
