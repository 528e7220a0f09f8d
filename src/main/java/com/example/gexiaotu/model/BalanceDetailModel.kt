package com.example.gexiaotu.model

/**
 * One balance entry; some lists send createtime and typeName, others createTime and note.
 */
class BalanceDetailModel {
    var createtime: String? = null
    var createTime: String? = null
    var typeName: String? = null
    var note: String? = null
    var amount: String? = null
}
