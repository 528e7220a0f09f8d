package com.example.gexiaotu.myUtils

import android.util.Log
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The API's `data` field is the JSON of the payload, encrypted with AES-128/CBC/PKCS5Padding
 * under [KEY] and [IV] (UTF-8 bytes), then Base64-encoded. stubs/server encrypts the same way.
 */
object EncryptUtil {
    const val KEY = "gexiaotu.aes.key"
    const val IV = "gexiaotu.aes.iv."

    /** The decrypted JSON text of [data]; "" when data is null, empty or not decryptable. */
    @JvmStatic
    fun httpdecrypt(data: String?): String {
        if (data.isNullOrEmpty()) return ""
        return try {
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(
                Cipher.DECRYPT_MODE,
                SecretKeySpec(KEY.toByteArray(Charsets.UTF_8), "AES"),
                IvParameterSpec(IV.toByteArray(Charsets.UTF_8))
            )
            String(cipher.doFinal(android.util.Base64.decode(data, android.util.Base64.DEFAULT)), Charsets.UTF_8)
        } catch (e: Exception) {
            Log.e("EncryptUtil", "cannot decrypt data", e)
            ""
        }
    }
}
