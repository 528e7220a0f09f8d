/*
 * Shows the details of one red packet fetched from the server and shares it to WeChat as a
 * mini-program card. initData creates the WeChat API, wires the buttons and starts the request;
 * the reply fills imageUrl, path and share_title, which the share buttons later read, so a tap
 * before the reply arrives finds a blank URL and sends nothing. A share tap loads the image with
 * Picasso, crops it to 5:4, compresses it into a thumbnail and sends the request. Any ShareEvent
 * posted on EventBus closes the screen; registration happens in onStart and ends in onDestroy.
 */
package com.example.gexiaotu.activity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.TextView

import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.ShareEvent
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.RedPacketModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.ByteArrayOutputStream

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShareRedPacketActivity: BaseActivity() {
    var mIWXApi: IWXAPI? = null
    var imageUrl = ""
    var webpageUrl = ""
    var path = ""
    var share_title=""
    /**
     * Holds each Picasso Target until its callback runs, because Picasso keeps only a weak
     * reference to a Target and could otherwise let it be collected before the image arrives.
     */
    private val pendingTargets = mutableSetOf<Target>()
    override fun initLayout(): Int {
        return R.layout.activity_share_red_packet
    }

    override fun initData() {
        mIWXApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener{
            finish()
        }
        findViewById<TextView>(R.id.iv_share_wechat).setOnClickListener {
            // A failed or blank load yields null, and then no share is sent.
            loadImageFromUrl(imageUrl, this) { bitmap ->
                if(bitmap !=null){
                    wechatShared(false,bitmap)
                }
            }
        }
        findViewById<TextView>(R.id.iv_share_friend).setOnClickListener {
            loadImageFromUrl(imageUrl, this) { bitmap ->
                if(bitmap !=null){
                    wechatShared(true,bitmap)
                }
            }

        }
        getShareRedInfo()

    }
    /**
     * Asks the server for the packet identified by the r_o_dh intent extra; only a reply whose
     * status is "1" is used, its data being decrypted and then parsed from JSON into
     * RedPacketModel.
     */
    private fun getShareRedInfo(){//红包分享
        val params = OkClient.getParamsInstance().params
        if (params != null) {
            params.put("r_o_dh", intent.getStringExtra("r_o_dh"))
        }
        val context = context
        if (context != null && params != null) {
            OkClient.getInstance()?.post2(
                params,
                "RedPacket/GetShareRedInfo",
                object : OkClient.EntityCallBack<NewServiceModel>("GetShareRedInfo", context, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>) {
                        super.onSuccess(response)
                        val body = response.body()
                        if (body != null) {
                            if (body.status == "1") {
                                val httpdecrypt = EncryptUtil.httpdecrypt(body.data)
                                val mRedPacket: RedPacketModel  = Gson().fromJson(
                                    httpdecrypt, RedPacketModel::class.java)
                                imageUrl = mRedPacket.share_img.toString()
                                path = mRedPacket.share_url.toString()
                                share_title = mRedPacket.share_title.toString()
                                val tv2= findViewById<TextView>(R.id.tv_content)//标题
                                // r_type "1" and "2" get their own labels, and any other value,
                                // including null, falls through to the exclusive label.
                                tv2.text= if(mRedPacket.r_type=="1")"普通红包" else if (mRedPacket.r_type=="2") "拼手气红包" else "专属红包"
                                val tv3= findViewById<TextView>(R.id.tv_money)//金额
                                tv3.text=mRedPacket.r_amount
                                val tv5= findViewById<TextView>(R.id.tv_tips)//个数
                                // Only type "3" names the single receiver; every other type shows
                                // how many packets there are.
                                tv5.text= if(mRedPacket.r_type=="3")"仅限"+mRedPacket.receiver_name+"可领取" else "共"+mRedPacket.r_number+"个红包"
                                val tv4= findViewById<TextView>(R.id.tv_time)//到期时间
                                tv4.text=mRedPacket.expireTime+"前到期"
                            }
                        }
                    }
                }
            )
        }
    }
    /**
     * flag picks the destination: the iv_share_friend button passes true for the timeline, and
     * iv_share_wechat passes false for a one-to-one chat.
     */
    internal fun wechatShared(flag: Boolean, bitmap: Bitmap) {//微信分享
        val miniProgramObj = WXMiniProgramObject()
        miniProgramObj.webpageUrl = "www.baidu.com" // 兼容版本低的网页链接
        miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID" // 小程序原始id
        miniProgramObj.path = path //小程序页面路径
        miniProgramObj.miniprogramType = 0 // 正式版:0， 测试版:1，体验版:2
        val msgTran = WXMediaMessage(miniProgramObj)
        val   imageInByte = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50,imageInByte)
        val bitmap2 = cropImage5To4(bitmap)
        // 小程序消息封面图片，小于128k
        msgTran.thumbData =
            if (bitmap2 != null) compressBitmap(bitmap2, 128) else null

        // 小程序消息title
        msgTran.title = share_title
        val req = SendMessageToWX.Req()
        // The timestamp makes the transaction string differ between requests sent in different
        // milliseconds.
        req.transaction = "image " + System.currentTimeMillis()
        req.message = msgTran
        req.scene = if (flag) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        mIWXApi?.sendReq(req)
    }

    /**
     * Centre-crops to a 5:4 width-to-height box. For 1000x600, 1000 > 750, so the crop is 750x600
     * with offsetX 125; for 600x800, 600 ≤ 750, so the crop is 600x480 with offsetY 160.
     */
    private fun cropImage5To4(srcBitmap: Bitmap?): Bitmap? {
        if (srcBitmap == null) return null

        val width = srcBitmap.width
        val height = srcBitmap.height

        val targetRatio = 5f / 4f

        val cropWidth: Float
        val cropHeight: Float
        val offsetX: Float
        val offsetY: Float

        if (width.toFloat() > height.toFloat() * targetRatio) {
            // 原图太宽，裁宽度
            cropHeight = height.toFloat()
            cropWidth = height.toFloat() * targetRatio
            offsetX = ((width.toFloat() - cropWidth) / 2).toFloat()
            offsetY = 0f
        } else {
            // 原图太高，裁高度
            cropWidth = width.toFloat()
            cropHeight = width.toFloat() / targetRatio
            offsetX = 0f
            offsetY = ((height.toFloat() - cropHeight) / 2).toFloat()
        }

        return Bitmap.createBitmap(
            srcBitmap,
            Math.round(offsetX),
            Math.round(offsetY),
            Math.round(cropWidth),
            Math.round(cropHeight)
        )
    }
    /**
     * Lowers JPEG quality in steps of 10 until the output fits maxKB. Integer division means up to
     * 131071 bytes still count as 128 KB.
     */
    private fun compressBitmap(bitmap: Bitmap, maxKB: Long): ByteArray {
        val baos = ByteArrayOutputStream()
        var options = 100
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)

        // The first pass recompresses at quality 100 again before dropping to 90, 80 and so on.
        // After quality 0 the loop stops even if the data is still too large, and that last result
        // is returned.
        while (baos.toByteArray().size / 1024 > maxKB && options >= 0) {
            baos.reset()
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos)
            options -= 10
        }

        return baos.toByteArray()
    }



    private fun toByteArray(image: Bitmap):ByteArray{
        val   imageInByte = ByteArrayOutputStream()
        image.compress(Bitmap.CompressFormat.JPEG, 100, imageInByte)
        return imageInByte.toByteArray()
    }
    internal fun loadImageFromUrl(url: String, context: Context, callback: (Bitmap?) -> Unit) {
        // Blank URLs report null at once, without touching Picasso.
        if (url.isBlank()) {
            callback(null)
            return
        }
        val target = object : Target {
            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                pendingTargets.remove(this)
                callback(bitmap)
            }

            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                pendingTargets.remove(this)
                callback(null)
            }

            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
            }
        }

        pendingTargets.add(target)
        // Picasso delivers onBitmapLoaded or onBitmapFailed on the main thread, and each removes
        // its own Target from pendingTargets.
        Picasso.get().load(url).into(target)
    }
    /**
     * Any ShareEvent, even a null one, finishes the activity; the event's contents are never read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: ShareEvent?) {
        finish()
    }

    override fun onStart() {
        super.onStart()
        // onStart runs again each time the screen returns from the stopped state, and EventBus
        // throws if the same subscriber registers twice, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

}
