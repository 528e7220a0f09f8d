/*
 * Holds a category tab entry. nums is text, not a number, so it must be parsed before any
 * arithmetic.
 */
package com.example.gexiaotu.model

/**
 * 商品管理页签：分类及其商品数
 */
class ProdCountModel {
    var typeID: String? = null
    var typeName: String? = null
    var nums: String? = null
}
