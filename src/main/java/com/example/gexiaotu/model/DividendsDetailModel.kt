/*
 * Holds one dividend entry: time, type name and amount, all as text.
 */
package com.example.gexiaotu.model

class DividendsDetailModel {
    var createtime: String? = null
    var type_name: String? = null
    var amount: String? = null
}
