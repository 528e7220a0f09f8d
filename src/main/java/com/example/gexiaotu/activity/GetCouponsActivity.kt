/*
 * Shows the coupon named by the c_id intent extra and lets the user claim it. initData binds the
 * back and claim buttons, then loads the coupon through getVoucherActive. That reply fills the
 * text views, stores is_draw and c_flag as strings in isDraw and isFlag, and picks the button
 * image. The claim button calls drawVoucher only when isDraw is "0" and isFlag is "1". A
 * successful claim shows a toast and calls getVoucherActive again, so the refreshed state updates
 * both the flags and the button.
 */
package com.example.gexiaotu.activity

import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.GetCouponsModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_get_coupons.*

class GetCouponsActivity : BaseActivity() {

    // Stays empty until the first getVoucherActive reply arrives, so taps before then do nothing.
    var isDraw = ""
    var isFlag = ""

    override fun initData() {
        tv_title.text = "领取优惠券"

        iv_back.setOnClickListener {
            finish()
        }

        btn_get_coupons.setOnClickListener {
            // Only c_flag "1" with is_draw "0" is claimable; the same state shows the
            // btn_get_coupons image below.
            if (isDraw == "0" && isFlag == "1") {
                drawVoucher()
            }
        }

        getVoucherActive()
    }

    fun getVoucherActive() {
        val params: HttpParams? = OkClient.getParamsInstance().params
        if (params != null) {
            // Both requests send the same c_id taken from the launching intent.
            params.put("c_id", intent.getStringExtra("c_id"))
        }

        val context = getContext()
        if (context != null && params != null) {
            OkClient.getInstance()?.post2(params, "Voucher/GetVoucherActive", object : OkClient.EntityCallBack<NewServiceModel>("GetVoucherActive", context, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val body = response!!.body()
                    if (body != null && "1" == body.status) {
                        val data = EncryptUtil.httpdecrypt(body.data)
                        val getCouponsModel = Gson().fromJson(data, GetCouponsModel::class.java)

                        tv_coupon_desc.text = getCouponsModel.c_name
                        tv_coupon_price.text = getCouponsModel.c_amount
                        tv_coupon_condition.text = getCouponsModel.c_note

                        isDraw = getCouponsModel.is_draw.toString()
                        isFlag = getCouponsModel.c_flag.toString()

                        // c_flag "0" and "2" each get a fixed image; any other value leaves the
                        // image unchanged.
                        when(getCouponsModel.c_flag){
                            "0" -> {
                                btn_get_coupons.setImageResource(R.mipmap.get_coupons_type1)
                            }
                            "1" -> {
                                btn_get_coupons.setImageResource(if (getCouponsModel.is_draw == "0") R.mipmap.btn_get_coupons else R.mipmap.get_coupons_success)
                            }
                            "2" -> {
                                btn_get_coupons.setImageResource(R.mipmap.get_coupons_type2)
                            }
                        }
                    }
                }
            })
        }
    }

    private fun drawVoucher() {
        val params: HttpParams? = OkClient.getParamsInstance().params
        if (params != null) {
            params.put("c_id", intent.getStringExtra("c_id"))
        }

        val context = getContext()
        if (context != null && params != null) {
            OkClient.getInstance()?.post2(params, "Voucher/DrawVoucher", object : OkClient.EntityCallBack<NewServiceModel>("DrawVoucher", context, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val body = response!!.body()
                    if (body != null && "1" == body.status) {
                        ToastUtil.showShort(getContext(), "领取成功")
                        // Reloading re-reads is_draw, so isDraw no longer equals "0" if the server
                        // reports the coupon drawn. The button then shows the success image and
                        // further taps are ignored.
                        getVoucherActive()
                    }
                }
            })
        }
    }

    // Layout resource that BaseActivity inflates for this screen.
    override fun initLayout(): Int {
        return R.layout.activity_get_coupons
    }
}
