/*
 * Handles the reply to an image upload and uses type to decide where the returned address goes.
 * Type "1" sets the store logo and loads it into shop_logo. Type "2" adds a new "img" item to
 * mList. Type "3" adds a "video" item that pairs the stored videoUrl with this image as its cover.
 */
package com.example.gexiaotu.activity

import android.app.Activity
import android.content.Context
import android.os.Message
import com.example.gexiaotu.R
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.ShopManageModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.GlideUtils
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response

class UploadImgCallback(
    s: String,
    context: Context,
    aClass: Class<*>,
    private val hostActivity: Activity,
    private val activity: AddStoreActivity,
    private val params: HttpParams,
    private val type: String
) : OkClient.EntityCallBack<NewServiceModel>(s, context, aClass) {
    override fun onSuccess(response: Response<NewServiceModel>?) {
        super.onSuccess(response)
        val newServiceModel = response!!.body()
        if (newServiceModel != null && "1" == newServiceModel.status) {
            val msg = EncryptUtil.httpdecrypt(newServiceModel.data)
            // The first and last characters of the decrypted text are dropped to get the address,
            // so a 7-character reply gives the 5 characters between them. If decryption returns
            // null, url becomes the text "null".
            val url = msg?.substring(1, msg.length - 1).toString()
            when (type) {
                "1" -> {
                    activity.logo = url
                    GlideUtils.loadImage(
                        activity.context,
                        url,
                        activity.findViewById(R.id.shop_logo)
                    )
                }
                "2" -> {
                    val images = ShopManageModel.LDtProdBean.DetailsBean()
                    images.fileUrl = url
                    images.typeName = "img"
                    activity.mList.add(images)
                    activity.shopImageAdapter.setList(activity.mList)
                    val uploadMsg = Message.obtain()
                    uploadMsg.what = 1
                    // After each image is added, a message with what = 1 reaches the activity's
                    // handler one second later.
                    activity.handler.sendMessageDelayed(uploadMsg, 1000)
                }
                "3" -> {
                    val video = ShopManageModel.LDtProdBean.DetailsBean()
                    // videoUrl was set by UploadVideoCallback before it uploaded this cover image
                    // with type "3".
                    video.fileUrl = activity.videoUrl
                    video.firstImg = url
                    video.typeName = "video"
                    activity.mList.add(video)
                    activity.shopImageAdapter.setList(activity.mList)
                }
            }
        }
    }
}
