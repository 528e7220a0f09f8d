/*
 * Receives the files picked in the gallery and uploads them through AddStoreActivity, branching on
 * the type of the owning RequestPermissionCallback.
 */
package com.example.gexiaotu.activity

import com.example.gexiaotu.myUtils.Base64
import com.example.gexiaotu.myUtils.BitmapManage
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener

internal class RequestPermissionResultListener(private val outer: RequestPermissionCallback) : OnResultCallbackListener<LocalMedia?> {
    override fun onResult(result: ArrayList<LocalMedia?>?) {
        // For type "3" only the first picked item is used: its bytes are Base64-encoded and passed
        // to uploadVideo.
        if (outer.type == "3") {
            val base64 = outer.activity.File2byte(result!![0]!!.realPath)
            val videoUrl = String(Base64.encode(base64!!).toByteArray(charset("UTF-8")))
            outer.activity.uploadVideo(videoUrl)
        } else {
            // Each image with a non-empty path is scaled through bitmapToString at 600 by 600 and
            // uploaded separately.
            for (i in result!!.indices) {
                if (result[i]!!.realPath.isNotEmpty()) {
                    outer.activity.uploadImg(BitmapManage.bitmapToString(result[i]!!.realPath, 600, 600), outer.type)
                }
            }
        }
    }

    override fun onCancel() {}
}
