/*
 * Shows the payment result for the order number in the intent's "o_dh" extra and lets the user
 * open that order's details or return home. getOrderPayInfo posts to Shop/CheckOrderPay, decrypts
 * the reply into a PaySuccessModel, fills the receipt views and stores order_type. onClick later
 * reads order_type to choose the detail screen. For order_type "1", getOnLineOrderView fetches the
 * order first and picks one of two detail activities from its sendType.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.alibaba.fastjson.JSONObject
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.PaySuccessModel
import com.example.gexiaotu.model.ShopOrderDetailModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.example.gexiaotu.viewone.DrawLineTextView
import com.google.gson.Gson
import com.lzy.okgo.model.Response

class PaySuccessActivity : BaseActivity(),View.OnClickListener {
    override fun initLayout(): Int = R.layout.activity_pay_success
    /**
     * Stays null until CheckOrderPay succeeds, so a tap on tv_check_order before then takes the
     * non-"1" branch.
     */
    var order_type: String? =null
    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "支付"

        lifecycle.addObserver(object : LifecycleObserver {
            // ON_START fires each time the activity becomes visible, so the payment status is
            // fetched again whenever the user comes back to this screen.
            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            fun onEnterForeground() {
                getOrderPayInfo()
            }
            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            fun onEnterBackground() { }
        })
        getOrderPayInfo()
        initListener()
    }
    private fun getOrderPayInfo() {
        val params = OkClient.getParamsInstance()?.params
        params?.put("o_dh", intent.getStringExtra("o_dh"))
        context?.let { context ->
            params?.let {
                OkClient.getInstance()?.post2(it, "Shop/CheckOrderPay",
                    object : OkClient.EntityCallBack<NewServiceModel>("CheckOrderPay", context, NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            val body = response!!.body()
                            // A null body or any status other than "1" leaves the views unchanged.
                            if (body != null && "1" == body.status) {
                                val data = EncryptUtil.httpdecrypt(body.data)
                                val payModel = Gson().fromJson(data, PaySuccessModel::class.java)
                                findViewById<TextView>(R.id.tv_shop_name).text = payModel.shop_name
                                order_type = payModel.order_type
                                findViewById<TextView>(R.id.tv_price).text = payModel.cash_pay
                                // total_pay is shown twice: here with a leading ￥, and in
                                // tv_order_price with 元 appended, while tv_price shows cash_pay.
                                findViewById<DrawLineTextView>(R.id.tv_real_money).text = "￥"+payModel.total_pay
                                findViewById<TextView>(R.id.tv_order_id).text = payModel.o_dh
                                findViewById<TextView>(R.id.tv_order_time).text = payModel.create_date
                                findViewById<TextView>(R.id.tv_order_price).text = "${payModel.total_pay}元"
                                // An o_zt of "0" selects the unpaid text and image; any other
                                // value, null included, is shown as paid.
                                findViewById<TextView>(R.id.tv_type).text = if ("0"==payModel.o_zt) "待支付" else "支付完成"
                                findViewById<ImageView>(R.id.iv_type).setImageResource(if ("0"==payModel.o_zt) R.mipmap.pay_unsuccess else R.mipmap.pay_success)
                            }
                        }
                    }
                )
            }
        }
    }
    private fun getOnLineOrderView(o_dh: String) {
        val params = OkClient.getParamsInstance()?.params
        params?.put("o_dh", o_dh)
        val context = context
        if (context != null) {
            params?.let {
                OkClient.getInstance()?.post2(it, "Shop/GetOnLineOrderView",
                    object : OkClient.EntityCallBack<NewServiceModel>("GetOnLineOrderView", context, NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            val body = response!!.body()
                            if (body != null && "1" == body.status) {
                                // Here the decrypted text is parsed with fastjson instead of Gson,
                                // and the local context shadows the outer one.
                                val context = EncryptUtil.httpdecrypt(body.data)
                                val model = JSONObject.parseObject(context, ShopOrderDetailModel::class.java)
                                // A sendType of 1 opens UserCodeOrderDetailActivity and any other
                                // value opens UserShopOrderDetailActivity, both given the same
                                // o_dh.
                                startActivity(Intent(this@PaySuccessActivity.getContext(), if (model.sendType == 1) UserCodeOrderDetailActivity::class.java else UserShopOrderDetailActivity::class.java)
                                    .putExtra("o_dh", o_dh))
                            }
                        }
                    }
                )
            }
        }
    }
    private fun initListener() {
    }
    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.iv_back->{
                finish()
            }
            R.id.tv_check_order->{
                // An order_type of "1" goes through the extra GetOnLineOrderView request; every
                // other value, null included, opens UserConsumeOrderDetailActivity directly.
                if (order_type=="1")getOnLineOrderView(intent.getStringExtra("o_dh").toString())
                else startActivity(Intent(getContext(),UserConsumeOrderDetailActivity::class.java).putExtra("o_dh",intent.getStringExtra("o_dh")))
                finish()
            }
            R.id.tv_return_personal->{
                val intent = Intent(getContext(), UserHomeActivity::class.java)
                intent.putExtra("statuCar", "1")
                // Clearing the task makes UserHomeActivity the only activity, so Back cannot
                // return to this payment screen; the extra statuCar is set to "1".
                intent.flags=(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
            }
        }
    }
}
