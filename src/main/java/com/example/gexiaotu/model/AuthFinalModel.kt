/*
 * Holds the real name and ID card number, both nullable text.
 */
package com.example.gexiaotu.model

class AuthFinalModel {
    var realName: String? = null
    var idCardNum: String? = null
}
