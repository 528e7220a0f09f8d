/*
 * Screen that shows one online order, identified by the "o_dh" intent extra. initData attaches the
 * list adapter, then posts to Shop/GetOnLineOrderView. It decrypts the response data, parses it
 * into ShopOrderDetailModel and fills the views, and the order status decides which action buttons
 * appear. Cancel and the "dan" action post to Shop/OperOnLineOrder, broadcast OrderEvent on
 * success and close the screen. A PayEvent received while the activity is registered reloads the
 * order, and shopId carries the shop id from the load to the pay button.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSONObject
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.ShopOrderDetailAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.OrderEvent
import com.example.gexiaotu.event.PayEvent
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.ShopOrderDetailModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response

import kotlinx.android.synthetic.main.user_shop_order_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserShopOrderDetailActivity: BaseActivity(), View.OnClickListener {

    override fun initLayout(): Int {
        return R.layout.user_shop_order_detail
    }

    /**
     * One adapter lives for the whole activity, and each reload replaces its rows through setList.
     */
    private var carAdapter = ShopOrderDetailAdapter()
    /**
     * Empty until a load succeeds, so a pay tap before that sends an empty s_id to PayActivity.
     */
    private var shopId = ""

    override fun initData() {
        // The layout manager and adapter are attached before the first load, so setList in the
        // callback has a bound list to fill.
        recycler.layoutManager = LinearLayoutManager(getContext())
        recycler.adapter = carAdapter

        getOnLineOrderView()
    }

    private fun getOnLineOrderView() {
        val params = OkClient.getParamsInstance().params
        params?.put("o_dh", intent.getStringExtra("o_dh"))

        // The request is sent only when both context and params are non-null; otherwise nothing
        // happens and no message is shown.
        getContext()?.let { context ->
            params?.let {
                OkClient.getInstance()?.post2(
                    it,
                    "Shop/GetOnLineOrderView",
                    object : OkClient.EntityCallBack<NewServiceModel>(
                        "GetOnLineOrderView",
                        context,
                        NewServiceModel::class.java
                    ) {
                        override fun onSuccess(response: Response<NewServiceModel>) {
                            super.onSuccess(response)
                            val body = response.body()
                            // Only status "1" updates the screen; a null body or any other status
                            // leaves the views as they were.
                            if (body != null && "1" == body.status) {
                                // The payload arrives encrypted in data and must be decrypted
                                // before it is parsed into the model.
                                val result =JSONObject.parseObject(EncryptUtil.httpdecrypt(body.data), ShopOrderDetailModel::class.java)
                                // The response must contain m_shop; if it is absent, !! throws
                                // inside the callback.
                                shopId = result.m_shop!!.s_id.toString()
                                tv_type.text = result.zt_name
                                tv_type_detail.text = result.zt_desc
                                tv_phone.text = result.sh_name + " | " + result.sh_sj
                                tv_address.text = result.sh_addr
                                tv_kd_money.text = "￥"+result.o_yf
                                // For example, prod_numb "3" renders as "共3件商品".
                                tv_all_num.text = "共" + result.prod_numb + "件商品"
                                tv_all_money.text = "共计￥" + result.total_pay
                                tv_order_money.text  = result.total_pay + "元"
                                tv_preferential_money.text  = result.yh_amount + "元"
                                tv_real_money.text  = result.bank_pay + "元"
                                tv_order_time.text  = result.start_date
                                tv_order_no.text  = result.o_dh

                                carAdapter.setList(result.user_order)

                                // Status "1" shows pay and cancel, "3" shows only resell, and any
                                // other value hides all three.
                                val zt = result.o_zt
                                tv_pay.visibility = if (zt == "1") View.VISIBLE else View.GONE
                                tv_cancel.visibility = if (zt == "1") View.VISIBLE else View.GONE
                                tv_resell.visibility = if (zt == "3") View.VISIBLE else View.GONE


                                // The logistics card is shown only when the number is non-empty
                                // and the list has at least one entry.
                                if (result.wuliu?.number.isNullOrEmpty()) {
                                    cl_wl.visibility = View.GONE
                                } else {
                                    if (result.wuliu?.list.isNullOrEmpty()) {
                                        cl_wl.visibility = View.GONE
                                    } else {
                                        cl_wl.visibility = View.VISIBLE
                                        // The list is known to be non-empty here, so entry 0, the
                                        // one displayed, exists.
                                        tv_wl_type.text = result.wuliu?.list!![0].status
                                        tv_wl_time.text = result.wuliu?.list!![0].time
                                    }
                                }

                                // The bottom bar stays visible only for the two statuses that have
                                // a button in it; otherwise it would be an empty bar.
                                if (zt == "1" || zt == "3") {
                                    ll_bottom_pay.visibility = View.VISIBLE
                                } else {
                                    ll_bottom_pay.visibility = View.GONE
                                }
                            }
                        }
                    })
            }
        }
    }


    /**
     * Called with "cancel" from tv_cancel and "dan" from tv_resell; any op other than "cancel"
     * gets the confirm-receipt toast.
     */
    private fun operOnLineOrder(op: String) {
        val params = OkClient.getParamsInstance().params
        params?.put("o_dh", intent.getStringExtra("o_dh"))
        params?.put("op", op)

        getContext()?.let { context ->
            params?.let {
                OkClient.getInstance()?.post2(
                    it,
                    "Shop/OperOnLineOrder",
                    object : OkClient.EntityCallBack<NewServiceModel>(
                        "OperOnLineOrder",
                        context,
                        NewServiceModel::class.java
                    ) {
                        override fun onSuccess(response: Response<NewServiceModel>) {
                            super.onSuccess(response)
                            val body = response.body()
                            if (body != null && "1" == body.status) {
                                // OrderEvent is posted before finish so that other subscribers can
                                // refresh their order lists.
                                EventBus.getDefault().post(OrderEvent())
                                ToastUtil.showShort(
                                    getContext(),
                                    if (op == "cancel") "取消订单成功" else "确认收货成功"
                                )
                                finish()
                            }
                        }
                    })
            }
        }
    }

    /**
     * Runs on the main thread so the reload can touch views. It is triggered after payment, so the
     * status and buttons reflect the paid order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(orderEvent: PayEvent) {  //发送过来的事件类
        getOnLineOrderView()
    }

    override fun onStart() {
        super.onStart()
        // onStart runs each time the screen becomes visible, and the check stops a second register
        // call, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering only in onDestroy means PayEvents still arrive while the activity is
        // stopped in the background.
        EventBus.getDefault().unregister(this)
    }

    /**
     * 点击事件
     */
    override fun onClick(v: View?) {
        // A null view matches no branch and is ignored.
        when (v?.id) {
            R.id.iv_close -> {
                finish()
            }
            R.id.tv_cancel -> {
                operOnLineOrder("cancel")
            }
            R.id.tv_resell -> {
                operOnLineOrder("dan")
            }
            R.id.tv_pay -> {
                // PayActivity gets the shop id from the last successful load together with the
                // order number.
                startActivity(
                    Intent(
                        getContext(),
                        PayActivity::class.java
                    ).putExtra("s_id", shopId)
                        .putExtra("o_dh", intent.getStringExtra("o_dh"))
                )
            }
            // The order number and type "3" are passed on to WuliuDetailActivity.
            R.id.tv_wl_all -> {
                startActivity(
                    Intent(
                        getContext(),
                        WuliuDetailActivity::class.java
                    ).putExtra("o_dh", intent.getStringExtra("o_dh"))
                        .putExtra("type","3"))
            }
        }
    }
}
