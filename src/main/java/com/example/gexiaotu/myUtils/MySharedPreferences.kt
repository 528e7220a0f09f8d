/*
 * Wraps the private preferences file "app_settings", opened through the application context so no
 * Activity is held. Boolean, Int, Long and Float values keep their own type. Any other value is
 * stored as its toString() text.
 */
package com.example.gexiaotu.myUtils

import android.content.Context
import android.content.SharedPreferences

class MySharedPreferences {

    /** App settings such as "is_first_start", typed by the default value given. */
    class SharedPreferencesUtil private constructor(context: Context) {
        private val preferences: SharedPreferences =
            context.applicationContext.getSharedPreferences("app_settings", Context.MODE_PRIVATE)

        fun saveData(key: String, value: Any) {
            val editor = preferences.edit()
            when (value) {
                is Boolean -> editor.putBoolean(key, value)
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                is Float -> editor.putFloat(key, value)
                else -> editor.putString(key, value.toString())
            }
            // apply() writes to disk in the background, but getData can read the new value at
            // once.
            editor.apply()
        }

        /**
         * The default value decides which getter is used, so read a key with a default of the type
         * it was saved with. For example, a Long saved here must be read with 0L, not 0.
         */
        fun getData(key: String, defaultValue: Any): Any? = when (defaultValue) {
            is Boolean -> preferences.getBoolean(key, defaultValue)
            is Int -> preferences.getInt(key, defaultValue)
            is Long -> preferences.getLong(key, defaultValue)
            is Float -> preferences.getFloat(key, defaultValue)
            else -> preferences.getString(key, defaultValue.toString())
        }

        companion object {
            /**
             * Each call builds a new wrapper, but every wrapper reads and writes the same file.
             */
            @JvmStatic
            fun getInstance(context: Context): SharedPreferencesUtil = SharedPreferencesUtil(context)
        }
    }
}
