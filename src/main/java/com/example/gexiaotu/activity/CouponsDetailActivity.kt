/*
 * Shows one coupon's details: the shop name, the coupon name and the total, claimed and used
 * counts. initData sets the title, makes the back button close the screen and requests the details
 * for the id passed in the intent. The callback decrypts the payload and fills the views only when
 * the server status is "1".
 */
package com.example.gexiaotu.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.CouponsDetailModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response

class CouponsDetailActivity : BaseActivity() {

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "优惠券详情"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }

        })
        getVoucherDetails()
    }

    override fun initLayout(): Int {
        return R.layout.activity_voucher_detail
    }

    private fun getVoucherDetails() {
        val params = OkClient.paramsInstance.params

        // The "id" string extra is sent as given, and getStringExtra returns null when the extra
        // is absent.
        params?.put("id", intent.getStringExtra("id"))
        context?.let {
            if (params != null) {
                OkClient.instance?.post(params, "DtShop/GetVoucherDetails", object : OkClient.EntityCallBack<NewServiceModel>(
                        "GetVoucherDetails",
                        it,
                        NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        // The double-bang throws on a null response; a null body or any other
                        // status leaves the text views as they were laid out.
                        val result = response!!.body()
                        if (result != null && "1" == result.status) {
                            val mGson = EncryptUtil.httpdecrypt(result.data)
                            // Gson maps the decrypted JSON string onto CouponsDetailModel by field
                            // name.
                            val model = Gson().fromJson(
                                    mGson,
                                    CouponsDetailModel::class.java
                            )
                            findViewById<TextView>(R.id.tv_shop_name).text =
                                    model.shop_name
                            findViewById<TextView>(R.id.tv_coupons_name).text = model.v_name
                            // The total, claimed and used counts are shown exactly as the model
                            // holds them, with no formatting.
                            findViewById<TextView>(R.id.tv_all_num).text = model.v_number
                            findViewById<TextView>(R.id.tv_get_num).text = model.nums_get
                            findViewById<TextView>(R.id.tv_use_num).text = model.nums_use

                        }
                    }

                })
            }
        }
    }
}
