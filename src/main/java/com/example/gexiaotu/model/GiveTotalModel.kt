/*
 * Holds the gifted balance as a single nullable string.
 */
package com.example.gexiaotu.model

class GiveTotalModel {
    var give_total: String? = null // 赠送余额
}
