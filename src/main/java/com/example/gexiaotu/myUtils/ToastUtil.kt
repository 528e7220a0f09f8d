package com.example.gexiaotu.myUtils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

/**
 * Shows toasts. A new toast replaces the one still on screen, so quick repeats don't queue up.
 * Calls from a background thread are moved to the main thread. Null context or empty text shows
 * nothing.
 */
object ToastUtil {

    @SuppressLint("StaticFieldLeak")
    private var toast: Toast? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    fun showShort(context: Context?, msg: CharSequence?) {
        show(context, msg, Toast.LENGTH_SHORT)
    }

    fun showLong(context: Context?, msg: CharSequence?) {
        show(context, msg, Toast.LENGTH_LONG)
    }

    /**
     * [duration] is Toast.LENGTH_SHORT / LENGTH_LONG, or a time in milliseconds: more than
     * 2000 ms shows a long toast, anything else a short one.
     */
    fun show(context: Context?, msg: CharSequence?, duration: Int) {
        if (context == null || msg.isNullOrEmpty()) return
        val length = when (duration) {
            Toast.LENGTH_SHORT, Toast.LENGTH_LONG -> duration
            else -> if (duration > 2000) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
        }
        val appContext = context.applicationContext ?: context
        if (Looper.myLooper() == Looper.getMainLooper()) {
            display(appContext, msg, length)
        } else {
            mainHandler.post { display(appContext, msg, length) }
        }
    }

    private fun display(context: Context, msg: CharSequence, length: Int) {
        toast?.cancel()
        val t = Toast.makeText(context, msg, length)
        toast = t
        t.show()
    }
}
