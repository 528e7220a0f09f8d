package com.example.gexiaotu.myUtils

import android.content.Context

/** The signed-in user's values (uid, token, shop_id, user, u_sj, flag_pwd, ...). */
object StorageAppInfoUtil {
    private const val FILE = "app_info"

    @JvmStatic
    fun putInfo(context: Context?, key: String, value: String?) {
        context ?: return
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }

    /** The stored value, or "" when none is stored. */
    @JvmStatic
    fun getInfo(key: String, context: Context?): String {
        context ?: return ""
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, "") ?: ""
    }

    /** Forgets every stored value (sign-out). */
    @JvmStatic
    fun clearKey(context: Context) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().clear().apply()
    }
}
