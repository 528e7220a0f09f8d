/*
 * Handles the reply to a video upload. The returned address is stored in videoUrl. A background
 * thread then reads a frame from that video and turns it into a string with bitmapToString. Back
 * on the UI thread, it uploads the frame with type "3", so UploadImgCallback adds the video item
 * with this frame as its cover.
 */
package com.example.gexiaotu.activity

import android.app.Activity
import android.content.Context
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.BitmapManage
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.MediaUtils
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response

class UploadVideoCallback(
    s: String,
    context: Context,
    aClass: Class<*>,
    private val hostActivity: Activity,
    private val activity: AddStoreActivity,
    private val params: HttpParams
) : OkClient.EntityCallBack<NewServiceModel>(s, context, aClass) {
    override fun onSuccess(response: Response<NewServiceModel>?) {
        super.onSuccess(response)
        val newServiceModel = response!!.body()
        if (newServiceModel != null && "1" == newServiceModel.status) {
            val msg = EncryptUtil.httpdecrypt(newServiceModel.data)
            // As with image replies, the first and last characters of the decrypted text are
            // dropped to get the address.
            val url = msg?.substring(1, msg.length - 1).toString()
            activity.videoUrl = url
            // Frame decoding runs off the main thread; only the upload call returns to it through
            // runOnUiThread.
            Thread {
                val media: MediaUtils = MediaUtils.getInstance()
                media.setSource(url)
                val videoImg = BitmapManage.bitmapToString(media.decodeFrame(1))
                hostActivity.runOnUiThread { activity.uploadImg(videoImg, "3") }
            }.start()
        }
    }
}
