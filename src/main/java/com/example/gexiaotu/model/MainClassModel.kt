/*
 * Holds the home page's shop categories as a nullable list of id and name pairs.
 */
package com.example.gexiaotu.model

/**
 * 首页商家分类
 */
class MainClassModel {
    var ja_Info: List<JaInfoBean>? = null

    class JaInfoBean {
        var cateID: String? = null
        var cateName: String? = null
    }
}
