/*
 * Shows a share page whose QR code comes from a URL fetched from the server, and lets the user
 * share the rendered page to WeChat or save it to the gallery. initData sizes the code view,
 * creates the WeChat API object and starts the fetch. The response is decrypted, parsed into
 * ShareCodeModel, and its url is encoded as a 200×200 bitmap. Sharing and saving both capture
 * cl_content through its drawing cache, so they contain the QR code only after the fetch has
 * filled it in. onClick maps four view ids to share, share to timeline, back and save.
 */
package com.example.gexiaotu.activity

import android.content.ContentValues
import android.graphics.Bitmap
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.fastjson.JSONObject
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.ShareCodeModel
import com.example.gexiaotu.myUtils.EncodingUtils
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.ByteArrayOutputStream

class ClientShareImageActivity : BaseActivity(), View.OnClickListener {

    var mIWXApi: IWXAPI? = null
    private var shareUrl = ""

    override fun initLayout(): Int {
        return R.layout.activity_client_code
    }

    override fun initData() {
        // The code view becomes a square a third of the screen width; for example, a 1080 px wide
        // screen gives 360×360.
        findViewById<ImageView>(R.id.iv_code).layoutParams.width = getContext()!!.resources.displayMetrics.widthPixels / 3
        findViewById<ImageView>(R.id.iv_code).layoutParams.height = getContext()!!.resources.displayMetrics.widthPixels / 3
        // Created once here and reused by every share request.
        mIWXApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        GetShareUrl()
    }

    private fun posterContentConvertBitmap(): Bitmap {
        findViewById<ConstraintLayout>(R.id.cl_content).isDrawingCacheEnabled = true
        // The cache is copied into a new bitmap before it is destroyed, so the returned bitmap
        // stays usable afterwards.
        val bitmap = Bitmap.createBitmap(findViewById<ConstraintLayout>(R.id.cl_content).drawingCache)
        findViewById<ConstraintLayout>(R.id.cl_content).destroyDrawingCache()
        return bitmap
    }

    private fun wechatShared(isShareTimeline: Boolean) {
        val bitmap = posterContentConvertBitmap()
        val imageObject = WXImageObject(bitmap)
        val msg = WXMediaMessage(imageObject)
        // The thumbnail is scaled to 200×200 regardless of the page's aspect ratio, then
        // JPEG-encoded into thumbData.
        val thumbBmp = Bitmap.createScaledBitmap(bitmap, 200, 200, true)
        msg.thumbData = toByteArray(thumbBmp)
        // Only the thumbnail is recycled; the full bitmap is still referenced by imageObject.
        thumbBmp.recycle()
        val req = SendMessageToWX.Req()
        // The timestamp gives each request a distinct transaction string.
        req.transaction = "image " + System.currentTimeMillis()
        req.message = msg
        // true, from the friends-circle button, posts to the timeline; false sends to a chat.
        req.scene = if (isShareTimeline) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        mIWXApi?.sendReq(req)
    }

    private fun toByteArray(bmp: Bitmap): ByteArray {
        val baos = ByteArrayOutputStream()
        // Encodes at quality 100 and returns the whole stream as bytes.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        return baos.toByteArray()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_wechat -> {
                wechatShared(false)
            }
            R.id.iv_friends_circle -> {
                wechatShared(true)
            }
            R.id.iv_back -> {
                finish()
            }
            R.id.iv_save -> {
                saveImage()
            }
        }
    }

    /**
     * Inserts an empty MediaStore image entry and writes the captured page into it as a JPEG at
     * quality 90. The toast reports whether compression succeeded.
     */
    private fun saveImage() {
        val view = findViewById<ConstraintLayout>(R.id.cl_content)
        view.isDrawingCacheEnabled = true
        view.buildDrawingCache()
        val bitmap = view.drawingCache
        getContext()?.contentResolver?.apply {
            insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())?.let { uri ->
                getContext()!!.contentResolver?.openOutputStream(uri).use {
                    if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)) {
                        ToastUtil.showShort(getContext(), "保存成功！")
                    } else {
                        ToastUtil.showShort(getContext(), "保存失败！")
                    }
                }
                // Returning here means the failure toast below runs only when the resolver or the
                // inserted URI is null.
                return
            }
        }
        ToastUtil.showShort(getContext(), "保存失败！")
    }

    /**
     * Fetches the share URL from Index/GetShareUrl and uses the body only when its status is "1";
     * the decrypted data is parsed with fastjson rather than Gson.
     */
    private fun GetShareUrl() {
        val params = OkClient.paramsInstance.params
        getContext()?.let { act ->
            params?.let { p ->
                OkClient.instance?.post2(p, "Index/GetShareUrl",
                    object : OkClient.EntityCallBack<NewServiceModel>("GetShareUrl", act, NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            val body: NewServiceModel? = response!!.body()
                            if (body != null && "1" == body.status) {
                                val jsonFormat = EncryptUtil.httpdecrypt(body.data)
                                val shareCodeModel = JSONObject.parseObject(jsonFormat, ShareCodeModel::class.java)
                                // The 200×200 QR bitmap is then stretched by the view to the size
                                // set in initData.
                                findViewById<ImageView>(R.id.iv_code).setImageBitmap(EncodingUtils.createQRCode(shareCodeModel.url, 200, 200, getContext()))
                            }
                        }
                    })
            }
        }
    }

}
