/*
 * Runs when the camera and storage permission request returns. If any permission is missing, it
 * asks the user to enable them and opens the settings page. Otherwise it opens the PictureSelector
 * gallery and passes the chosen files to RequestPermissionResultListener, which reads type to
 * decide how to upload them.
 */
package com.example.gexiaotu.activity

import com.example.gexiaotu.myUtils.GlideEngine
import com.example.gexiaotu.myUtils.PermissionSetPageManagement
import com.example.gexiaotu.myUtils.ToastUtil
import com.hjq.permissions.OnPermissionCallback
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig

internal class RequestPermissionCallback(val activity: AddStoreActivity, val type: String) : OnPermissionCallback {
    override fun onGranted(permissions: List<String>, allGranted: Boolean) {
        if (!allGranted) {
            ToastUtil.showShort(activity.context, "请在应用权限中打开相机与存储的权限,否则会影响功能的正常使用")
            PermissionSetPageManagement.goToSetting(activity)
            return
        }
        // Type "3" picks videos and any other type picks images. Only type "1" limits the picker
        // to one file; other types allow up to 9.
        PictureSelector.create(activity)
            .openGallery(if (type == "3") SelectMimeType.ofVideo() else SelectMimeType.ofImage()) // 全部.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
            .setImageEngine(GlideEngine.createGlideEngine())
            .setSelectionMode(if (type == "1") SelectModeConfig.SINGLE else SelectModeConfig.MULTIPLE) // SelectModeConfig.MULTIPLE or SelectModeConfig.SINGLE
            .setMaxSelectNum(9) // 最大图片选择数量
            .forResult(RequestPermissionResultListener(this)) // 结果回调
    }
}
