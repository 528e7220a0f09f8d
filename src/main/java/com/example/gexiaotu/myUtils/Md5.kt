package com.example.gexiaotu.myUtils

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object Md5 {
    /** The 16-character MD5: hex digits 8..23 of the lower-case 32-digit MD5 of [text] (UTF-8). */
    @JvmStatic
    @Throws(NoSuchAlgorithmException::class)
    fun getMD516(text: String?): String {
        val digest = MessageDigest.getInstance("MD5").digest((text ?: "").toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }.substring(8, 24)
    }
}
