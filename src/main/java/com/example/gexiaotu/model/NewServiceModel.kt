package com.example.gexiaotu.model

import java.io.Serializable

/** The API's answer envelope: status "1" on success, msg, and data encrypted (EncryptUtil). */
class NewServiceModel : Serializable {
    var status: String? = null
    var msg: String? = null

    @get:JvmName("dataValue")
    var data: String? = null

    fun getData(): String? = data
}
