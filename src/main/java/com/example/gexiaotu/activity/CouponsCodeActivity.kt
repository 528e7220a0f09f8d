/*
 * Shows a coupon's QR code with the shop's name and avatar, and lets the user save the rendered
 * card to the gallery. initData reads the coupon passed in the intent, then sends two independent
 * POST requests. Each callback fills its views only when the server reports status "1" and the
 * encrypted payload decrypts and parses. Clicks on the back and save views either close the screen
 * or save a snapshot of the card layout as a JPEG through MediaStore.
 */
package com.example.gexiaotu.activity

import android.content.ContentValues
import android.graphics.Bitmap
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.alibaba.fastjson.JSONObject
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.CouponsListModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.ShareCodeModel
import com.example.gexiaotu.model.UserInfo
import com.example.gexiaotu.myUtils.EncodingUtils
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.GlideUtils
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response

class CouponsCodeActivity : BaseActivity(), View.OnClickListener {
    /**
     * Replaced in initData by the coupon from the intent; the default instance only keeps the
     * field non-null until then.
     */
    private var mBean: CouponsListModel = CouponsListModel()
    override fun initData() {
        // Must run before getVoucherQrCodeUrl, which sends mBean.id; the cast throws if the "bean"
        // extra is missing or is not a CouponsListModel.
        mBean = intent.getSerializableExtra("bean") as CouponsListModel
        findViewById<TextView>(R.id.tv_coupons_name).text = mBean.v_name
        // The two requests are not chained and fill different views, so their callbacks may finish
        // in either order.
        loadData()
        getVoucherQrCodeUrl()
    }

    override fun initLayout(): Int {
        return R.layout.activity_coupons_code
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.iv_save -> {
                saveImage()
            }
        }
    }

    /**
     * Asks the server for the coupon's share URL by its id and draws it in shop_logo as a 200 by
     * 200 QR bitmap; any status other than "1" leaves the view unchanged.
     */
    private fun getVoucherQrCodeUrl() {
        val params = OkClient.paramsInstance.params

        params?.put("id", mBean.id);
        this.context?.let {
            if (params != null) {
                OkClient.instance?.post(params, "DtShop/GetVoucherQrCodeUrl",

                    object :
                        OkClient.EntityCallBack<NewServiceModel>("GetVoucherQrCodeUrl", it, NewServiceModel::class.java) {

                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            // The double-bang throws if the callback gets a null response, while a
                            // null body is simply ignored.
                            val result = response!!.body()
                            if (result != null && "1" == result.status) {
                                // The payload arrives encrypted in data and is decrypted to a JSON
                                // string before fastjson maps it onto ShareCodeModel.
                                val mGson = EncryptUtil.httpdecrypt(result.data)
                                val data =
                                    JSONObject.parseObject(mGson, ShareCodeModel::class.java)
                                findViewById<ImageView>(R.id.shop_logo).setImageBitmap(
                                    EncodingUtils.createQRCode(
                                        data.url,
                                        200,
                                        200,
                                        context
                                    )
                                )
                            }
                        }

                    })
            }
        }

    }

    /**
     * Fetches the user info and shows its shop logo and shop name; a missing m_UserInfo passes
     * null to the avatar loader and the name view instead of failing.
     */
    private fun loadData() {
        val params = OkClient.paramsInstance.params
        this.context?.let {
            if (params != null) {
                OkClient.instance?.post(params, "Agent/GetUserInfo",

                    object :
                        OkClient.EntityCallBack<NewServiceModel>(
                            "GetUserInfo",
                            it,
                            NewServiceModel::class.java
                        ) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            val result = response!!.body()
                            if (result != null && "1" == result.status) {
                                val mGson = EncryptUtil.httpdecrypt(result.data)
                                val data = JSONObject.parseObject(mGson, UserInfo::class.java)
                                GlideUtils.loadAvatar(
                                    context,
                                    data.m_UserInfo?.shop_logo,
                                    findViewById(R.id.iv_avatar)
                                )
                                findViewById<TextView>(R.id.tv_name).text =
                                    data.m_UserInfo?.shop_name
                            }
                        }
                    })
            }
        }
    }

    /**
     * 功能：保存分享图片
     */
    private fun saveImage() {
        //获取图片
        val cl_bg = findViewById<ConstraintLayout>(R.id.cl_bg)
        // Enabling and then building the drawing cache renders cl_bg, with the QR code and shop
        // details, into a bitmap as it is currently laid out.
        cl_bg.isDrawingCacheEnabled = true
        cl_bg.buildDrawingCache()
        val bitmap: Bitmap = cl_bg.drawingCache
        // These checks run after the snapshot, so the cache is built even when the save then fails
        // with a toast.
        if (this.context == null || this.context!!.contentResolver == null) {
            ToastUtil.showShort(this.context, "保存失败！")
            return
        }
        //插入图库
        val uri =
            this.context!!.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())
        // The insert uses empty ContentValues, so the gallery entry gets no metadata from this
        // code; a null uri means the provider created no entry.
        if (uri == null) {
            ToastUtil.showShort(this.context, "保存失败！")
            return
        }
        val contentResolver = this.context!!.contentResolver
        // use closes the stream once compress returns or throws; JPEG quality 90 trades a little
        // detail for a smaller file.
        contentResolver?.openOutputStream(uri).use {
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)) {
                ToastUtil.showShort(this.context, "保存成功！")
            } else {
                ToastUtil.showShort(this.context, "保存失败！")
            }
        }
    }
}
