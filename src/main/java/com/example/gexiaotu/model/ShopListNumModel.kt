/*
 * Holds two shop counts, own and team, as nullable text.
 */
package com.example.gexiaotu.model

/**
 * 我的商家/团队商家数量
 */
class ShopListNumModel {
    var nums_my: String? = null
    var nums_team: String? = null
}
