package com.example.gexiaotu.myUtils

import android.app.Activity
import com.hjq.permissions.IPermissionInterceptor
import com.hjq.permissions.OnPermissionCallback

/**
 * Handles a permission request that was refused outright. Callers only answer onGranted (a
 * partial grant sends the user to settings there), so when nothing at all was granted this
 * interceptor tells the user which permissions are missing and, if the system will no longer ask,
 * opens the app's settings page.
 */
class PermissionInterceptor : IPermissionInterceptor {

    override fun deniedPermissionRequest(
        activity: Activity,
        allPermissions: List<String>,
        deniedPermissions: List<String>,
        doNotAskAgain: Boolean,
        callback: OnPermissionCallback?
    ) {
        callback?.onDenied(deniedPermissions, doNotAskAgain)
        // Some were granted: the caller's onGranted(all = false) already dealt with it.
        if (deniedPermissions.size < allPermissions.size) return
        val names = deniedPermissions.map { describe(it) }.distinct().joinToString("、")
        if (doNotAskAgain) {
            ToastUtil.showLong(activity, "请在应用权限中打开${names}权限,否则会影响功能的正常使用")
            PermissionSetPageManagement.goToSetting(activity)
        } else {
            ToastUtil.showShort(activity, "获取${names}权限失败")
        }
    }

    private fun describe(permission: String): String {
        return when {
            permission.endsWith("CAMERA") -> "相机"
            permission.contains("LOCATION") -> "定位"
            permission.contains("STORAGE") || permission.contains("MEDIA") -> "存储"
            permission.endsWith("CALL_PHONE") || permission.contains("PHONE_STATE") -> "电话"
            permission.endsWith("RECORD_AUDIO") -> "麦克风"
            else -> "相关"
        }
    }
}
