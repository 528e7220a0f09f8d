/*
 * Shows the user's share link as a QR code. initData makes the code's ImageView a square half the
 * screen width, then asks Index/GetShopShareUrl for the link using the shared OkClient parameters.
 * On status "1" the decrypted data is parsed as a ShareCodeModel, and its url is drawn as a 200 by
 * 200 QR bitmap into that view.
 */
package com.example.gexiaotu.activity

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.alibaba.fastjson.JSONObject
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.ShareCodeModel
import com.example.gexiaotu.myUtils.EncodingUtils
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response

/**
 *  用户分享码
 */
class UserShareImageActivity : BaseActivity(), View.OnClickListener {
    private var shareUrl = ""

    override fun initData() { // 设置图片的宽高
        val ivCode = findViewById<ImageView>(R.id.iv_code)
        val param: ViewGroup.LayoutParams = ivCode.layoutParams
        // On a screen 1080 px wide, both width and height become 540 px, so the view is square.
        param.width = context!!.resources.displayMetrics.widthPixels / 2
        val ivCode1 = findViewById<ImageView>(R.id.iv_code)
        val param1: ViewGroup.LayoutParams = ivCode1.layoutParams
        param1.height = context!!.resources.displayMetrics.widthPixels / 2
        // The request starts only after the view size is set, so the bitmap lands in a view that
        // is already sized.
        GetShareUrl()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> {
                finish()
            }
        }
    }

    private fun GetShareUrl() {
        val hashMap = OkClient.paramsInstance.getParams()
        val mContext = context
        // With a null context or parameter map no request is made and the view stays empty.
        if (mContext != null && hashMap != null) {
            OkClient.getInstance()?.post2(hashMap, "Index/GetShopShareUrl", object :
                OkClient.EntityCallBack<NewServiceModel?>("GetShopShareUrl", mContext, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel?>) {
                    super.onSuccess(response)
                    val model = response.body()
                    if (model != null) {
                        if ("1" == model.status) {
                            val mShareCodeModel = JSONObject.parseObject(
                                EncryptUtil.httpdecrypt(model.data),
                                ShareCodeModel::class.java
                            )
                            // The QR bitmap is 200 by 200 pixels whatever the view's size; any
                            // other status leaves the view unchanged.
                            findViewById<ImageView>(R.id.iv_code).setImageBitmap(
                                EncodingUtils.createQRCode(mShareCodeModel.url, 200, 200, context as Context))
                        }
                    }
                }
            })
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_user_code
    }


}
