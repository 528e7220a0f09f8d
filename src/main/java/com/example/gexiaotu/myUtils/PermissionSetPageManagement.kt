package com.example.gexiaotu.myUtils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * Opens the system page where the user can grant this app's permissions.
 */
object PermissionSetPageManagement {

    /**
     * Opens this app's details page in the system settings; where that page cannot be opened, the
     * general settings page opens instead.
     */
    fun goToSetting(context: Context) {
        val details = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .setData(Uri.fromParts("package", context.packageName, null))
        if (!start(context, details)) {
            start(context, Intent(Settings.ACTION_SETTINGS))
        }
    }

    private fun start(context: Context, intent: Intent): Boolean {
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(intent)
            true
        } catch (e: Exception) {
            false
        }
    }
}
