package com.example.gexiaotu.myUtils

object Base64 {
    /** Standard Base64 of [data], on one line. */
    @JvmStatic
    fun encode(data: ByteArray): String =
        android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP)
}
