/*
 * Shows an order's details and then confirms it, using the o_dh extra from the launching intent
 * for both requests. initData fetches DtShop/GetOrderConfirm, decrypts the data and parses it into
 * RefundInfoModel. The parsed values fill the amount, time and order-number views, and the item
 * list goes into the adapter. Pressing bt_next posts DtShop/ExecOrderConfirm, and on success the
 * app moves to VerificationFinalActivity.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSONObject
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.OrderDetailAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.RefundInfoModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response

import kotlinx.android.synthetic.main.activity_verification.*

class VerificationActivity : BaseActivity(), View.OnClickListener {

    override fun initLayout(): Int {
        return R.layout.activity_verification
    }

    override fun initData() {
        tv_title.text = "核销"
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = carAdapter
        getOrderConfirm()
    }


    // This property initializer runs when the activity is constructed, so the adapter already
    // exists when initData attaches it to the recycler.
    private var carAdapter = OrderDetailAdapter()

    /** 核销信息 */
    private fun getOrderConfirm() {
        val map = OkClient.paramsInstance.params
        map?.put("o_dh", intent.getStringExtra("o_dh"))
        context?.let { it ->
            map?.let { params ->
                OkClient.instance?.post(params,"DtShop/GetOrderConfirm", object : OkClient.EntityCallBack<NewServiceModel>("GetOrderConfirm", it, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val body = response!!.body()
                        body?.apply {
                            // Any status other than 1, or a null body, leaves the views unfilled
                            // and shows no message.
                            if ("1" == this.status) {
                                val decrypt = EncryptUtil.httpdecrypt(this.data)
                                val parseObject = JSONObject.parseObject(decrypt, RefundInfoModel::class.java)
                                parseObject.apply {
                                    // The 元 suffix is appended to each amount; for example, a
                                    // total_pay of 12.5 shows as 12.5元.
                                    tv_order_money.text = "${this.total_pay}元"
                                    tv_preferential_money.text = "${this.yh_amount}元"
                                    tv_real_money.text = "${this.bank_pay}元"
                                    tv_order_time.text = this.order_time
                                    tv_order_no.text = this.o_dh
                                    carAdapter.setList(this.user_orders)
                                }
                            }
                        }
                    }
                })
            }
        }
    }


    /** 核销确认 */
    private fun execOrderConfirm() {
        val map = OkClient.paramsInstance.params
        map?.put("o_dh", intent.getStringExtra("o_dh"))
        context?.let {
            map?.let { it1 ->
                OkClient.instance?.post(it1,"DtShop/ExecOrderConfirm", object : OkClient.EntityCallBack<NewServiceModel>("ExecOrderConfirm", it, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val body = response!!.body()
                        body?.apply {
                            // Finishing after starting the success screen removes this screen from
                            // the back stack. Pressing back therefore does not return to an order
                            // that was just confirmed.
                            if ("1" == this.status) {
                                startActivity(Intent(context, VerificationFinalActivity::class.java))
                                finish()
                            }
                        }
                    }
                })
            }
        }
    }


    // bt_next confirms the order and tv_back closes the screen. Any other id is ignored.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bt_next -> {
                execOrderConfirm()
            }
            R.id.tv_back -> {
                finish()
            }
        }
    }
}
