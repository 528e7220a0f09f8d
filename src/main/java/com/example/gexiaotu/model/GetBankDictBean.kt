/*
 * One serializable dictionary entry; only isOpen is non-null, starting false.
 */
package com.example.gexiaotu.model

import java.io.Serializable

class GetBankDictBean :Serializable{

    var codeValue: String? = null
    var codeName: String? = null
    var param1: String? = null
    var u_pic: String? = null
    var pic1: String? = null
    var isOpen:Boolean = false
}
