package com.example.gexiaotu.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.PinDetailImageAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.NewUserInfo
import com.example.gexiaotu.model.PinDetailModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.ByteArrayOutputStream

class PinDetailActivity : BaseActivity() {
    private var mIWXApi: IWXAPI? = null
    var imageAdapter = PinDetailImageAdapter()
    private var pId: String? = null
    private var uId: String? = null
    var name:String? = null
    var imageUrl:String? = null
    private var shareTarget: Target? = null

    override fun initData() {
        mIWXApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            this.finish()
        }

        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        findViewById<RecyclerView>(R.id.recycler).adapter = imageAdapter
        getGroupProgress()
        loadData()
        initListener()
    }

    private fun initListener() {
        findViewById<TextView>(R.id.tv_back_home).setOnClickListener {
            val intent = Intent(context, UserHomeActivity::class.java)
            // Clearing the task leaves UserHomeActivity as the only activity, so Back does not
            // return here.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }
        findViewById<ImageView>(R.id.iv_share).setOnClickListener {
            // Sharing waits for the product image. If the load fails, the callback gets null and
            // nothing is sent.
            this.loadImageFromUrl(imageUrl.toString(), this) { bitmap ->
                bitmap?.let {
                    wechatShared(false, it)
                }
            }
        }

        imageAdapter.addChildClickViewIds(R.id.lll)
        imageAdapter.setOnItemChildClickListener { _, view, _ ->
            when (view.id) {
                R.id.lll -> {
                    // The same "id" extra that was sent to GetGroupInfo is passed on, so the list
                    // opens for this group.
                    startActivity(Intent(context,GroupListActivity::class.java).putExtra("id",intent.getStringExtra("id")))
                }
            }
        }
    }

    fun loadImageFromUrl(url: String, context: Context, callback: (Bitmap?) -> Unit) {
        val target = object : Target {
            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                callback(bitmap) // 将加载好的Bitmap返回
            }

            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                callback(null) // 加载失败时返回null
            }

            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
            }
        }

        shareTarget = target
        Picasso.get().load(url).into(target)
    }

    fun wechatShared(isTimeline: Boolean, bitmap: Bitmap) {
        // 构造小程序对象
        val miniProgramObj = WXMiniProgramObject()
        miniProgramObj.webpageUrl = "www.baidu.com" // 小程序网页 URL（可选参数）
        miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID" // 小程序原始 ID
        miniProgramObj.path = "/pages/home/Pproduct/Pproduct?id=$pId&upid=$uId" // 小程序路径
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE // 使用正式版小程序

        // 构造消息对象
        val msg = WXMediaMessage(miniProgramObj)

        // 将 Bitmap 转换为字节数组
        val byteArrayOutputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream) // 压缩为 JPEG 格式

        // 将按照 5:4 比例裁剪后的图片
        val croppedBitmap = cropImage5To4(bitmap)

        // 对裁剪后的图片进行压缩，确保文件大小不超过 128KB
        msg.thumbData = croppedBitmap?.let { compressBitmap(it, 128) }
        // name is filled by GetUserInfo and feeds this title.
        msg.title = "${name ?: ""}邀请你来拼团"

        // 构造发送请求
        val req = SendMessageToWX.Req()
        // The timestamp makes each request's transaction string distinct.
        req.transaction = "image ${System.currentTimeMillis()}"
        req.message = msg
        // true posts to Moments (timeline), false sends to a chat session.
        req.scene = if (isTimeline) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession

        mIWXApi?.sendReq(req) // 发送请求
    }

    // 按 5:4 比例裁剪图片的函数
    private fun cropImage5To4(srcBitmap: Bitmap?): Bitmap? {
        if (srcBitmap == null) return null

        val srcWidth = srcBitmap.width.toFloat()
        val srcHeight = srcBitmap.height.toFloat()
        val targetAspectRatio = 5f / 4f
        // This is the width a 5:4 image would have at the source height. If the source is wider,
        // width is trimmed; otherwise height is trimmed.
        val targetWidth = srcHeight * targetAspectRatio

        // 计算裁剪后的宽高
        val (newWidth, newHeight) = if (srcWidth > targetWidth) {
            // 图片太宽，裁剪宽度
            targetWidth to srcHeight
        } else {
            // 图片太高，裁剪高度
            srcWidth to srcWidth / targetAspectRatio
        }

        // Half of the excess width is cut from each side.
        val x = if (srcWidth > targetWidth) {
            (srcWidth - targetWidth) / 2 // 裁剪宽度时从中间裁剪
        } else {
            0f
        }

        // Half of the excess height is cut from top and bottom.
        val y = if (srcWidth > targetWidth) {
            0f // 裁剪宽度时不需要裁剪高度
        } else {
            (srcHeight - srcWidth / targetAspectRatio) / 2 // 裁剪高度时从中间裁剪
        }

        // 创建裁剪后的 Bitmap
        return Bitmap.createBitmap(srcBitmap, Math.round(x), Math.round(y), Math.round(newWidth),
            Math.round(newHeight), null, false)
    }

    // 压缩 Bitmap 到指定大小（KB）
    private fun compressBitmap(bitmap: Bitmap, maxSizeKB: Long): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        var quality = 100

        // 压缩时每次减小质量
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream)
        // Size is compared in bytes against the limit times 1024. Each pass re-encodes at the
        // current quality, then lowers quality by 10.
        while (byteArrayOutputStream.toByteArray().size > maxSizeKB * 1024 && quality >= 0) {
            byteArrayOutputStream.reset()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream)
            quality -= 10
        }

        return byteArrayOutputStream.toByteArray()
    }

    private fun loadData(){
        val params = OkClient.getParamsInstance().params
        context?.let { context ->
            params?.let {
                OkClient.getInstance()?.post2( it,  "LoginRegist/GetUserInfo", object :
                    OkClient.EntityCallBack<NewServiceModel>("GetUserInfo", context, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val mBaseBean = response!!.body()
                        if (mBaseBean != null && "1" == mBaseBean.status) {
                            val d = EncryptUtil.httpdecrypt(mBaseBean.data)
                            val userInfo: NewUserInfo? = JSONObject.parseObject(d, NewUserInfo::class.java)
                            // The user name and id are only kept for the share title and path;
                            // nothing on screen shows them.
                            name = userInfo?.m_UserInfo?.u_name?.toString()
                            uId = userInfo?.m_UserInfo?.id
                        }
                    }
                })
            }
        }
    }

    private fun getGroupProgress(){
        val params = OkClient.getParamsInstance().params
        // gid comes from the "id" extra of the launching intent.
        params?.put("gid", intent.getStringExtra("id"))
        context?.let { context ->
            params?.let {
                OkClient.getInstance()?.post2( it,  "GroupBuying/GetGroupInfo", object :
                    OkClient.EntityCallBack<NewServiceModel>("GetGroupInfo", context, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val mBaseBean = response!!.body()
                        if (mBaseBean != null && "1" == mBaseBean.status) {
                            val d = EncryptUtil.httpdecrypt(mBaseBean.data)
                            val detailModel = Gson().fromJson(d, PinDetailModel::class.java)
                            // Kept for the share button, which loads this image as the card
                            // thumbnail and opens this group's "id" in the shared path.
                            imageUrl = detailModel.prod_pic
                            pId = intent.getStringExtra("id")
                            findViewById<TextView>(R.id.tv_product_name).text = detailModel.prod_name
                            findViewById<TextView>(R.id.tv_points).text = detailModel.reward
                            findViewById<TextView>(R.id.tv_period).text = detailModel.groupNums + "团"

                            Picasso.get().load(detailModel.prod_pic)
                                .into(findViewById<QMUIRadiusImageView>(R.id.iv_product))
                            Picasso.get().load(detailModel.groupgame_pic)
                                .into(findViewById<ImageView>(R.id.iv_rule))

                            // At most the first 6 participant avatars are shown. userImgs must be
                            // non-null here or !! throws.
                            if (detailModel.userImgs!!.size > 6) {
                                imageAdapter.setList(detailModel.userImgs!!.subList(0, 6))
                            }else{
                                imageAdapter.setList(detailModel.userImgs)
                            }
                        }
                    }
                })
            }
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_pin_detail
    }
}
