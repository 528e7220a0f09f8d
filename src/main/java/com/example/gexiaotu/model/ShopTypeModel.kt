/*
 * The business state code is text, so compare it with a string, not a number.
 */
package com.example.gexiaotu.model

/**
 * 商家经营状态
 */
class ShopTypeModel {
    var businessState: String? = null // 1 营业中
}
