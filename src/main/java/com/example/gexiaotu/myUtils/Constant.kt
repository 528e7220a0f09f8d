package com.example.gexiaotu.myUtils

import com.example.gexiaotu.myUtils.okgo.OkClient

/** Web addresses on the shop's server (root: R.string.server_url, see OkClient.serverUrl). */
object Constant {
    /** Base URL for the server's HTML and images. */
    val imageUrl: String
        get() = OkClient.serverUrl()

    /** User agreement page. */
    val register_url: String
        get() = OkClient.serverUrl() + "agreement.html"

    /** Privacy policy page. */
    val ruler_url: String
        get() = OkClient.serverUrl() + "privacy.html"

    /** Withdrawal rules page. */
    val withdrawal_url: String
        get() = OkClient.serverUrl() + "withdrawal.html"
}
