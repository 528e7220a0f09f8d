/*
 * Shows one points-mall order. initData binds the item list and at once requests the order named
 * by the o_dh extra. The success callback decrypts the response, parses it into
 * PointsOrderDetailModel, fills the header, price, freight, logistics and time views, and hands
 * l_detail to the adapter. The order status o_zt decides which action views are shown. onClick
 * sends tv_sure to operOrder with "dan" and tv_wl to WuliuDetailActivity with the same o_dh. A
 * successful operOrder posts OrderEvent on the default EventBus and closes the screen.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.PointsOrderDetailAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.OrderEvent
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.PointsOrderDetailModel
import com.example.gexiaotu.myUtils.DeviceUtils
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response

import org.greenrobot.eventbus.EventBus

class PointsOrderDetailActivity : BaseActivity(), View.OnClickListener {
    /**
     * Created once per activity; getOrderView fills it with setList, so a repeated load replaces
     * the items rather than appending them.
     */
    var mAdapter: PointsOrderDetailAdapter = PointsOrderDetailAdapter()

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "积分订单详情"
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recycler).adapter = mAdapter
        // The request starts only after the RecyclerView has its adapter, so the setList call in
        // the callback reaches a list that is already bound.
        getOrderView()
    }

    private fun getOrderView() {
        // When the shared params map is null, no request is sent and the screen stays as inflated,
        // with no message shown.
        val map = OkClient.getParamsInstance().params
        map?.put("o_dh", intent.getStringExtra("o_dh"))
        // A request goes out only when both context and the params map are non-null; otherwise the
        // method returns silently.
        context?.let {
            if (map != null) {
                OkClient.getInstance()?.post2(map, "BusMall/GetOrderView",
                    object : OkClient.EntityCallBack<NewServiceModel>(
                        "GetOrderView", it,
                        NewServiceModel::class.java
                    ) {
                        override fun onSuccess(response: Response<NewServiceModel>) {
                            super.onSuccess(response)
                            response.body()?.run {
                                // Only status "1" touches the views; any other status leaves every
                                // field as the layout defines it.
                                if ("1" == status) {
                                    // The data field arrives encrypted and must pass through
                                    // EncryptUtil.httpdecrypt before Gson can parse it as JSON.
                                    val data: String =
                                        EncryptUtil.httpdecrypt(this.data)
                                    val orderDetailModel = Gson().fromJson(
                                        data,
                                        PointsOrderDetailModel::class.java
                                    )
                                    findViewById<TextView>(R.id.tv_type).text = orderDetailModel.title
                                    findViewById<TextView>(R.id.tv_type_detail).text =
                                        orderDetailModel.zt_desc
                                    findViewById<TextView>(R.id.tv_phone).text =
                                        orderDetailModel.sh_addr
                                    findViewById<TextView>(R.id.tv_address).text =
                                        orderDetailModel.sh_name
                                    findViewById<TextView>(R.id.tv_price).text =
                                        "￥${orderDetailModel.total_pay}"
                                    findViewById<TextView>(R.id.tv_point).text =
                                        orderDetailModel.jf_pay

                                    // A freight amount made only of zeros means free delivery
                                    if (orderDetailModel.o_yf!!.replace(".", "").all { it == '0' }) {
                                        // For example, o_yf "0.00" becomes "000" and shows the
                                        // free-delivery text, while "5.00" becomes "500" and takes
                                        // the else branch, showing "￥5.00".
                                        findViewById<TextView>(R.id.tv_yf).text = "免配送费"
                                    } else {
                                        findViewById<TextView>(R.id.tv_yf).text =
                                            "￥${orderDetailModel.o_yf}"
                                    }

                                    // Both amounts are interpolated into strings before
                                    // DeviceUtils.getString combines them, so a null amount
                                    // arrives as the text "null".
                                    findViewById<TextView>(R.id.tv_real_price).text =
                                        DeviceUtils.getString(
                                            "${orderDetailModel.jf_pay}",
                                            "${orderDetailModel.bank_pay}"
                                        )

                                    // The logistics block is hidden unless there is both a
                                    // tracking number and at least one entry, so the list!![0]
                                    // reads below run only on a non-empty list.
                                    if (orderDetailModel.wuliu?.number.isNullOrEmpty() || orderDetailModel.wuliu?.list.isNullOrEmpty()) {
                                        findViewById<ConstraintLayout>(R.id.cl_wl).visibility =
                                            View.GONE
                                    } else {
                                        findViewById<ConstraintLayout>(R.id.cl_wl).visibility =
                                            View.VISIBLE
                                        // Only element 0 of the logistics list is shown here;
                                        // WuliuDetailActivity, opened from tv_wl, is the route to
                                        // the rest.
                                        findViewById<TextView>(R.id.tv_wl_type).text =
                                            orderDetailModel.wuliu?.list!![0].status
                                        findViewById<TextView>(R.id.tv_wl_time).text =
                                            orderDetailModel.wuliu?.list!![0].time
                                    }

                                    findViewById<TextView>(R.id.tv_pay_time).text =
                                        orderDetailModel.start_date


                                    // The send-time row is shown only when send_date is present,
                                    // so orders with no send date do not show an empty row.
                                    if (orderDetailModel.send_date.isNullOrEmpty()) {
                                        findViewById<LinearLayout>(R.id.ll_put_time).visibility =
                                            View.GONE
                                    } else {
                                        findViewById<LinearLayout>(R.id.ll_put_time).visibility =
                                            View.VISIBLE
                                        findViewById<TextView>(R.id.tv_put_time).text =
                                            orderDetailModel.send_date
                                    }

                                    findViewById<TextView>(R.id.tv_order_no).text =
                                        orderDetailModel.o_dh

                                    mAdapter.setList(orderDetailModel.l_detail)

                                    // Example: o_zt "3" shows tv_resell and the bottom bar, "1"
                                    // shows only the bottom bar, and any other value such as "2"
                                    // hides both.
                                    if (orderDetailModel.o_zt == "3") {
                                        findViewById<TextView>(R.id.tv_resell).visibility = View.VISIBLE
                                    } else {
                                        findViewById<TextView>(R.id.tv_resell).visibility = View.GONE
                                    }

                                    if (orderDetailModel.o_zt == "1" || orderDetailModel.o_zt == "3") {
                                        findViewById<RelativeLayout>(R.id.ll_bottom_pay).visibility =
                                            View.VISIBLE
                                    } else {
                                        findViewById<RelativeLayout>(R.id.ll_bottom_pay).visibility =
                                            View.GONE
                                    }
                                }
                            }
                        }
                    })
            }
        }
    }

    /**
     * Sends the order number and the op code to BusMall/OperOrder; like getOrderView, it does
     * nothing when the params map or context is null.
     */
    private fun operOrder(op: String) {
        val map = OkClient.getParamsInstance().params
        map?.put("o_dh", intent.getStringExtra("o_dh"))
        map?.put("op", op)
        context?.let {
            if (map != null) {
                OkClient.getInstance()?.post2(map, "BusMall/OperOrder",
                    object : OkClient.EntityCallBack<NewServiceModel>(
                        "OperOrder", it,
                        NewServiceModel::class.java
                    ) {
                        override fun onSuccess(response: Response<NewServiceModel>) {
                            super.onSuccess(response)
                            response.body()?.run {
                                if ("1" == status) {
                                    // The event is posted before finish so that OrderEvent
                                    // subscribers are told of the change before this screen
                                    // closes.
                                    EventBus.getDefault().post(OrderEvent())
                                    ToastUtil.showShort(this@PointsOrderDetailActivity.context, "确认收货成功")
                                    this@PointsOrderDetailActivity.finish()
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
        when (v?.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.tv_sure -> {
                operOrder("dan")
            }
            // Passes the same o_dh plus type "2" so that WuliuDetailActivity can load this order's
            // logistics.
            R.id.tv_wl -> {
                startActivity(
                    Intent(context, WuliuDetailActivity::class.java).putExtra(
                        "o_dh",
                        intent.getStringExtra("o_dh")
                    ).putExtra("type", "2")
                )
            }
        }
    }

    override fun initLayout(): Int {
        return R.layout.points_order_detail
    }
}
