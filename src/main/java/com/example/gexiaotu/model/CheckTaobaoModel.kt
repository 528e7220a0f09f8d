/*
 * Holds only the Taobao authorization relation id, as text.
 */
package com.example.gexiaotu.model

class CheckTaobaoModel {
    var relationId: String? = null // 淘宝授权关系id
}
