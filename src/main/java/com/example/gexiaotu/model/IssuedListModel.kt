package com.example.gexiaotu.model

import java.io.Serializable

/**
 * An agent that QR code plates can be handed to; returned to the caller through an Intent.
 */
class IssuedListModel : Serializable {
    var id: String? = null
    var u_name: String? = null
    var u_sj: String? = null // 手机号
    var u_headimgurl: String? = null
}
