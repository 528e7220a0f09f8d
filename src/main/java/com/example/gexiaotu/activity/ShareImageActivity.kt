/*
 * Shows the invitation-code screen with the shop's QR code, logo and name. initData makes the QR
 * ImageView square at three sevenths of the screen width, then starts two independent requests.
 * DtShop/GetShopCodeUrl returns a url that is rendered into a QR bitmap with the app logo.
 * Agent/GetUserInfo returns the shop logo and name, which fill their views. Each reply is handled
 * only when its body is non-null with status "1", and its data is decrypted with
 * EncryptUtil.httpdecrypt and parsed with fastjson. The two replies update different views, so the
 * order they arrive in does not matter.
 */
package com.example.gexiaotu.activity

import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.ShareCodeModel
import com.example.gexiaotu.model.UserInfo
import com.example.gexiaotu.myUtils.EncodingUtils
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.GlideUtils
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response

class ShareImageActivity : BaseActivity(), View.OnClickListener {
    private var shareUrl = ""

    override fun initData() {
        // Integer math divides before it multiplies, so a 1080-pixel-wide screen gives 1080 / 7 =
        // 154, then times 3 = 462 pixels for both width and height.
        findViewById<ImageView>(R.id.iv_code).layoutParams
                .width = context!!.resources.displayMetrics.widthPixels / 7 * 3
        findViewById<ImageView>(R.id.iv_code).layoutParams
                .height = context!!.resources.displayMetrics.widthPixels / 7 * 3

        // Both requests start back to back without waiting on each other.
        GetShareUrl()
        loadData()
    }

    private fun loadData() {
        val params = OkClient.getParamsInstance().params
        context?.let { mContext ->
            if (params != null) {
                OkClient.getInstance()?.post(params, "Agent/GetUserInfo",object:
                        OkClient.EntityCallBack<NewServiceModel>("GetUserInfo", mContext, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val body = response!!.body()
                        if (body != null && body.status == "1") {
                            val json = EncryptUtil.httpdecrypt(body.data)
                            val data = JSONObject.parseObject(json, UserInfo::class.java)
                            // If m_UserInfo is null, ?. passes a null url here and sets a null
                            // shop name below.
                            GlideUtils.loadAvatar(this@ShareImageActivity.context,
                                    data.m_UserInfo?.shop_logo
                                    , findViewById<ImageView>(R.id.shop_logo))
                            findViewById<TextView>(R.id.shop_name).text =data.m_UserInfo?.shop_name
                        }
                    }
                })
            }
        }
    }
    /**
     * Only iv_back is handled; any other view id, or a null view, does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back->{
                finish()
            }
        }
    }
    private fun GetShareUrl() {
        val params = OkClient.getParamsInstance().params
        context?.let { mContext ->
            if (params != null) {
                OkClient.getInstance()?.post(params, "DtShop/GetShopCodeUrl",object:
                        OkClient.EntityCallBack<NewServiceModel>("GetShopCodeUrl", mContext, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val body = response!!.body()
                        if (body != null && body.status == "1") {
                            val json = EncryptUtil.httpdecrypt(body.data)
                            val data = JSONObject.parseObject(json, ShareCodeModel::class.java)
                            // The QR bitmap is built at 200 by 200 pixels from data.url with
                            // main_logo passed in, whatever view size initData set.
                            findViewById<ImageView>(R.id.iv_code).setImageBitmap(EncodingUtils.createNoQRCode(data.url, 200, 200, this@ShareImageActivity.context, BitmapFactory.decodeResource(resources, R.mipmap.main_logo)))
                        }
                    }
                })
            }
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_invitation_code
    }

}
