/*
 * Shows one order's details, looked up by the "id" extra. initData wires the back, call and refund
 * buttons, then calls getOrderView. getOrderView posts that id, decrypts the response's data with
 * EncryptUtil, parses it into DataDetailModel with Gson, and fills the views. It also stores the
 * contact number in phone, which the call button reads later. A RefundEvent runs getOrderView
 * again, so the page reloads with fresh data.
 */
package com.example.gexiaotu.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.RefundEvent
import com.example.gexiaotu.model.DataDetailModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.GlideUtils
import com.example.gexiaotu.myUtils.PermissionUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DataDetailActivity : BaseActivity() {

    /**
     * Set from u_sj on every successful load and read only by the call button's click handler.
     */
    var phone = ""

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "订单详情"

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        // DayListActivity opens this page with type "1", so the call icon is hidden there. A
        // missing or different value shows it.
        findViewById<ImageView>(R.id.iv_phone).visibility = if (intent.getStringExtra("type") == "1") View.GONE else View.VISIBLE

        findViewById<ImageView>(R.id.iv_phone).setOnClickListener {
            // ACTION_CALL places the call directly, and Android allows that only with the
            // CALL_PHONE permission. So the intent is started only when PermissionUtil.CALL_PHONE
            // returns true.
            if (PermissionUtil.CALL_PHONE(getContext()!!)) {
                val intent = Intent(Intent.ACTION_CALL)
                intent.data = Uri.parse("tel:$phone")
                startActivity(intent)
            }
        }

        // RefundActivity reads the same "id" and posts the RefundEvent this page reloads on.
        findViewById<TextView>(R.id.tv_refund).setOnClickListener {
            startActivity(Intent(getContext(), RefundActivity::class.java).putExtra("id", intent.getStringExtra("id")))
        }

        // Runs once on setup. Later reloads come only through onEvent.
        getOrderView()
    }

    private fun getOrderView() {
        // If params is null, nothing is put and no request is sent.
        val params = OkClient.getParamsInstance().params
        params?.put("order_id", intent.getStringExtra("id"))
        // A null context also skips the request, leaving every field at its layout default.
        getContext()?.let { context ->
            params?.let { params ->
                OkClient.getInstance()?.post(params, "Order/GetOrderView_0911", object : OkClient.EntityCallBack<NewServiceModel>("GetOrderView", context, NewServiceModel::class.java) {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(response: Response<NewServiceModel>) {
                        super.onSuccess(response)
                        response.body()?.let { model ->
                            if ("1" == model.status) {
                                // The payload arrives encrypted, and the decrypted string is the
                                // JSON parsed on the next line.
                                val string = EncryptUtil.httpdecrypt(model.data)

                                Gson().fromJson(string, DataDetailModel::class.java).apply {
                                    // Inside apply, unqualified names resolve to the parsed
                                    // model's fields first. So u_sj and the other fields below
                                    // come from the response, while phone, findViewById and
                                    // getContext fall through to the activity.
                                    phone = u_sj.toString()

                                    findViewById<TextView>(R.id.tv_name).text = "$u_name $hide_phone"
                                    findViewById<TextView>(R.id.tv_order_no).text = o_dh
                                    findViewById<TextView>(R.id.tv_order_money).text = "￥$total_pay"
                                    findViewById<TextView>(R.id.tv_coupons_money).text = "￥$yh_amount"
                                    findViewById<TextView>(R.id.tv_recharge_money).text = "￥$recharge_amount"
                                    findViewById<TextView>(R.id.tv_real_money).text = "￥$bank_pay"
                                    findViewById<TextView>(R.id.tv_start_time).text = create_date
                                    findViewById<TextView>(R.id.tv_pay_time).text = end_time
                                    findViewById<TextView>(R.id.tv_pay_type).text = pay_method
                                    findViewById<TextView>(R.id.tv_type).text = title

                                    // An o_zt of "4" gets the grey style, and every other value
                                    // gets the highlighted one. Both branches set colour and
                                    // background so that a reload after a status change replaces
                                    // the earlier style.
                                    if (o_zt != "4") {
                                        findViewById<TextView>(R.id.tv_type).setTextColor(Color.parseColor("#F46031"))
                                        findViewById<TextView>(R.id.tv_type).setBackgroundResource(R.drawable.shape_solid_fe_corner_5)
                                    } else {
                                        findViewById<TextView>(R.id.tv_type).setTextColor(Color.parseColor("#999999"))
                                        findViewById<TextView>(R.id.tv_type).setBackgroundResource(R.drawable.shape_solid_f5_corner_5)
                                    }

                                    GlideUtils.loadAvatar(getContext(), u_headimgurl, findViewById(R.id.iv_avatar))
                                }
                            }
                        }
                    }
                })
            }
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_data_detail
    }

    override fun onStart() {
        super.onStart()
        // onStart runs each time the page returns to the foreground, so the check avoids
        // registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Events are delivered on the main thread. Each refund refetches the whole order rather than
     * patching single views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefundEvent) {
        getOrderView()
    }
}
