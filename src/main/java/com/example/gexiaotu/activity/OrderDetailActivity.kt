/*
 * Shows one shop order's refund details and lets the user approve the refund. initData sets up a
 * list and a three-column photo grid, then posts the "o_dh" intent extra to DtShop/GetRefundInfo.
 * On status "1" the response data is decrypted, parsed into RefundInfoModel and copied into the
 * text views and the grid adapter. Tapping agree_refund posts the same key to DtShop/AgreeRefund,
 * and on status "1" it broadcasts an OrderEvent, shows a toast and closes.
 */
package com.example.gexiaotu.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSONObject
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.ShopImageAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.OrderEvent
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.RefundInfoModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.act_shop_order_detail.*
import org.greenrobot.eventbus.EventBus

class OrderDetailActivity : BaseActivity(), View.OnClickListener {
    override fun initLayout(): Int {
        return R.layout.act_shop_order_detail
    }
    /**
     * One adapter instance serves the whole screen: initData attaches it to recycler_photo and
     * GetOrderView later fills it with the order's images.
     */
    var shopImageAdapter = ShopImageAdapter()

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "订单详情"
        recycler.layoutManager = LinearLayoutManager(getContext())
        val gridLayoutManager = GridLayoutManager(getContext(), 3)
        recycler_photo.layoutManager = gridLayoutManager
        recycler_photo.adapter = shopImageAdapter
        // The adapter's type is set here, before GetOrderView is called, so it is already in place
        // when images arrive.
        shopImageAdapter.type = "1"
        GetOrderView()
    }
    private fun GetOrderView() {
        val httpParams = OkClient.getParamsInstance().params
        // The order number comes only from the launching intent; if the extra is missing,
        // getStringExtra returns null and that null is what gets put.
        httpParams?.put("o_dh",intent.getStringExtra("o_dh"))
        // When either the context or the params object is null, no request is sent and the screen
        // keeps its layout defaults with no message.
        getContext()?.let { context ->
            httpParams?.let { httpParams ->
                OkClient.getInstance()?.post(httpParams,"DtShop/GetRefundInfo", object : OkClient.EntityCallBack<NewServiceModel>("GetRefundInfo",context,
                    NewServiceModel::class.java){
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        // The !! throws if the callback is handed a null response; a null body is
                        // skipped quietly.
                        response!!.body()?.let { newServiceModel ->
                            if("1" == newServiceModel.status){
                                // The payload arrives encrypted, so it must pass through
                                // EncryptUtil.httpdecrypt before fastjson can map it onto
                                // RefundInfoModel; any status other than "1" leaves every field
                                // untouched.
                                JSONObject.parseObject(EncryptUtil.httpdecrypt(newServiceModel.data), RefundInfoModel::class.java).let { orderInfoModel ->
                                    findViewById<TextView>(R.id.tv_name).text = orderInfoModel.user
                                    findViewById<TextView>(R.id.tv_phone).text = orderInfoModel.sh_sj
                                    findViewById<TextView>(R.id.tv_address).text = orderInfoModel.addr

                                    // Each amount is printed with 元 appended by a string template,
                                    // so a total_pay of 12.5 shows as "12.5元", and a null field
                                    // would show as "null元".
                                    findViewById<TextView>(R.id.tv_order_money).text = "${orderInfoModel.total_pay}元"
                                    findViewById<TextView>(R.id.tv_preferential_money).text = "${orderInfoModel.yh_amount}元"
                                    findViewById<TextView>(R.id.tv_real_money).text = "${orderInfoModel.bank_pay}元"
                                    findViewById<TextView>(R.id.tv_order_time).text = orderInfoModel.order_time
                                    findViewById<TextView>(R.id.tv_order_no).text = orderInfoModel.o_dh
                                    findViewById<TextView>(R.id.tv_refund_no).text = orderInfoModel.refund_id
                                    findViewById<TextView>(R.id.tv_refund_time).text = orderInfoModel.refund_time
                                    findViewById<TextView>(R.id.tv_refund_money).text = "${orderInfoModel.r_money}元"
                                    findViewById<TextView>(R.id.tv_refund_content).text = orderInfoModel.r_reason
                                    // setList hands the adapter the full image list in a single
                                    // call.
                                    shopImageAdapter.setList(orderInfoModel.imgList)
                                }
                            }
                        }
                    }
                })
            }
        }
    }

    private fun agreeRefund() {
        val httpParams = OkClient.getParamsInstance().params
        httpParams?.put("o_dh",intent.getStringExtra("o_dh"))
        getContext()?.let { context ->
            httpParams?.let { httpParams ->
                OkClient.getInstance()?.post(httpParams,"DtShop/AgreeRefund", object : OkClient.EntityCallBack<NewServiceModel>("AgreeRefund", context,NewServiceModel::class.java){
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        response!!.body()?.let { newServiceModel ->
                            if("1" == newServiceModel.status){
                                // The event is posted before finish so that any EventBus
                                // subscriber learns of the approved refund.
                                EventBus.getDefault().post(OrderEvent())
                                ToastUtil.showShort(getContext(),"退款成功")
                                finish()
                            }
                        }
                    }
                })
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
    override fun onClick(v: View?) {
        // A null view matches no branch, so the click is ignored.
        when (v?.id) {
            R.id.iv_return -> {
                finish()
            }
            R.id.agree_refund -> {
                agreeRefund()
            }
        }
    }
}
