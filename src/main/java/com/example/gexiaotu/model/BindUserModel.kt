/*
 * Holds a single binding status code, delivered as a string.
 */
package com.example.gexiaotu.model

class BindUserModel {
    var o_zt: String? = null // 绑定状态
}
