/*
 * Loads a support contact for display: initData sets the title, then posts the shared request
 * params to UserInfo/GetCustomerService. When the response status is "1", the encrypted data is
 * decrypted into a phone number and a QR code image, and the image is loaded into the page.
 */
package com.example.gexiaotu.activity

import android.widget.ImageView
import android.widget.TextView
import android.view.View
import com.alibaba.fastjson.JSONObject
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.ServiceCodeModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.GlideUtils
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response

class ServiceActivity : BaseActivity(), View.OnClickListener {

    /**
     * Stays empty until a request succeeds and is then overwritten with the phone number from the
     * response.
     */
    var phone = ""

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "联系客服"

        GetCustomerService()
    }

    private fun GetCustomerService() {
        val params = OkClient.getParamsInstance().params
        val context = getContext()
        // If there is no context or no base params, no request is sent and the QR image view stays
        // empty.
        if (context != null && params != null) {
            OkClient.getInstance()
                ?.post(
                    params,
                    "UserInfo/GetCustomerService",
                    object :
                        OkClient.EntityCallBack<NewServiceModel>("GetCustomerService", context, NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel>) {
                            super.onSuccess(response)
                            val result = response.body()
                            // An empty body or any status other than "1" leaves the phone and the
                            // image unchanged.
                            if (result != null && "1" == result.status) {
                                // the payload is encrypted JSON holding the phone number and QR code image
                                val data = JSONObject.parseObject(EncryptUtil.httpdecrypt(result.data), ServiceCodeModel::class.java)
                                phone = data.phone.toString()
                                GlideUtils.loadImage(getContext(), data.qrcode, findViewById<ImageView>(R.id.iv_code))
                            }
                        }
                    })
        }
    }

    /**
     * Only the back view's id is handled, and it just closes the page; any other id or a null view
     * does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                finish()
            }
        }
    }

    override fun initLayout() = R.layout.activity_service
}
