package com.example.gexiaotu.model

/**
 * The store's product categories.
 */
class ClassifyListModel {
    var l_Classify: List<LClassifyBean>? = null

    class LClassifyBean {
        var id: String? = null
        var cateName: String? = null // 分类名称
    }
}
