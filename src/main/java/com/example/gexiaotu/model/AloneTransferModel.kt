/*
 * Holds the quota left for transfer, a note and a maximum amount, all text.
 */
package com.example.gexiaotu.model

class AloneTransferModel {
    var amount_left: String? = null // 剩余额度
    var note: String? = null
    var max_amount: String? = null
}
