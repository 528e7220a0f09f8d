package com.example.gexiaotu.myUtils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Checks a runtime permission group before an action that needs it. Each check returns true when
 * the permissions are already granted; otherwise it asks for them (when the context is an
 * Activity) and returns false, so the caller's action waits for the user's next tap.
 */
object PermissionUtil {

    const val REQUEST_LOCATION = 1001
    const val REQUEST_CALL_PHONE = 1002

    /** Fine and coarse location. */
    fun LOCATION(context: Context?): Boolean {
        return check(
            context,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            REQUEST_LOCATION
        )
    }

    /** Placing phone calls. */
    fun CALL_PHONE(context: Context): Boolean {
        return check(context, arrayOf(Manifest.permission.CALL_PHONE), REQUEST_CALL_PHONE)
    }

    private fun check(context: Context?, permissions: Array<String>, requestCode: Int): Boolean {
        if (context == null) return false
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) return true
        if (context is Activity) {
            ActivityCompat.requestPermissions(context, missing.toTypedArray(), requestCode)
        } else {
            ToastUtil.showShort(context, "请在应用权限中开启所需权限")
        }
        return false
    }
}
