/*
 * Holds one bank card: its id, bank name and card number as text.
 */
package com.example.gexiaotu.model

class BankCardModel {
    var id: String? = null
    var bankName: String? = null
    var bankNo: String? = null
}
