/*
 * Holds a filter category as an id and a name, both nullable text.
 */
package com.example.gexiaotu.model

/**
 * 额度/券明细的筛选类别
 */
class QuotaClassModel {
    var type_id: String? = null
    var type_name: String? = null
}
