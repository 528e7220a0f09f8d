/*
 * Shows one order's details. On start it fetches the order named by the "o_dh" intent extra,
 * decrypts the reply into a ShopOrderDetailModel, and fills in the shop, the amounts, the item
 * list and a QR code. It then shows or hides the code panel and the action buttons according to
 * o_zt. Cancel and confirm-receipt go through operOnLineOrder, which closes the screen on success.
 * Pay opens PayActivity with the shop id saved by the last fetch, and a PayEvent triggers a
 * refetch.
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
import com.example.gexiaotu.myUtils.EncodingUtils
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response

import kotlinx.android.synthetic.main.user_code_order_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserCodeOrderDetailActivity : BaseActivity(), View.OnClickListener {
    override fun initLayout(): Int {
        return R.layout.user_code_order_detail
    }

    /**
     * Created once; each successful fetch replaces its list through setList.
     */
    private var carAdapter = ShopOrderDetailAdapter()
    /**
     * Stays empty until a successful fetch sets it; onClick passes it to PayActivity as it is.
     */
    private var shopId = ""
    override fun initData() {
        tv_title.text = "订单详情"

        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = carAdapter

        getOnLineOrderView()
    }

    private fun getOnLineOrderView() {
        val p = OkClient.getParamsInstance().params
        // The order number is read from the launching intent on every request, so both calls
        // always target the same order.
        p?.put("o_dh", intent.getStringExtra("o_dh"))
        context?.let {
            // If params or context is null, no request is sent and the screen stays unfilled.
            if (p != null) {
                OkClient.getInstance()?.post2(p, "Shop/GetOnLineOrderView", object :
                    OkClient.EntityCallBack<NewServiceModel>("GetOnLineOrderView", it, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)

                        val model = response!!.body()
                        // Only status "1" updates the view; any other reply leaves the previous
                        // contents as they were.
                        if (model != null && "1" == model.status) {
                            // model.data arrives encrypted and is decrypted before fastjson parses
                            // it.
                            val base = JSONObject.parseObject<ShopOrderDetailModel>(
                                EncryptUtil.httpdecrypt(model.data),
                                ShopOrderDetailModel::class.java
                            )
                            // m_shop is asserted non-null, so a reply without a shop throws here.
                            shopId = base.m_shop!!.s_id.toString()
                            tv_name.text = base.m_shop!!.shopName
                            tv_phone.visibility = View.GONE
                            tv_address.text = base.m_shop!!.address

                            tv_all_num.text = "共" + base.prod_numb + "件商品"
                            tv_all_money.text = "共计￥" + base.total_pay

                            tv_order_money.text = base.total_pay + "元"
                            tv_preferential_money.text = base.yh_amount + "元"
                            tv_real_money.text = base.bank_pay + "元"
                            tv_order_time.text = base.start_date
                            tv_order_no.text = base.o_dh

                            carAdapter.setList(base.user_order)

                            // The QR image is 200 by 200 and encodes a URL carrying the order
                            // number; the else branch below draws it again.
                            val url = "https://pay.example/online/order?o_dh=" + base.o_dh
                            tv_code.text = base.o_dh
                            iv_code.setImageBitmap(EncodingUtils.createQRCode(url, 200, 200, this@UserCodeOrderDetailActivity.context))

                            // Statuses "1" and "5" hide the code panel. "4" and "6" show it along
                            // with cl_use, and any other status shows it without cl_use. For
                            // example, o_zt "6" shows both the code and cl_use.
                            if (base.o_zt == "1" || base.o_zt == "5") {
                                ll_code.visibility = View.GONE
                            } else {
                                val url = "https://pay.example/online/order?o_dh=" + base.o_dh
                                tv_code.text = base.o_dh
                                iv_code.setImageBitmap(EncodingUtils.createQRCode(url, 200, 200, this@UserCodeOrderDetailActivity.context))
                                if (base.o_zt == "4" || base.o_zt == "6") {
                                    cl_use.visibility = View.VISIBLE
                                } else {
                                    cl_use.visibility = View.GONE
                                }
                                ll_code.visibility = View.VISIBLE
                            }

                            // Bottom bar rules: "1" shows pay and cancel, "3" shows only
                            // confirm-receipt, and the bar is visible only for those two statuses.
                            var status = base.o_zt

                            tv_pay.visibility = if (status == "1") View.VISIBLE else View.GONE
                            tv_cancel.visibility = if (status == "1") View.VISIBLE else View.GONE
                            tv_resell.visibility = if (status == "3") View.VISIBLE else View.GONE
                            ll_bottom_pay.visibility =
                                if (status == "1" || status == "3") View.VISIBLE else View.GONE
                        }
                    }
                })
            }
        }
    }

    private fun operOnLineOrder(op: String) {
        val p = OkClient.getParamsInstance().params
        p?.put("o_dh", intent.getStringExtra("o_dh"))
        // op is sent unchanged; onClick passes "cancel" or "dan".
        p?.put("op", op)
        context?.let {
            if (p != null) {
                OkClient.getInstance()?.post2(p, "Shop/OperOnLineOrder", object :
                    OkClient.EntityCallBack<NewServiceModel>("OperOnLineOrder", it, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)

                        val model = response!!.body()
                        if (model != null && "1" == model.status) {
                            // Other subscribers receive OrderEvent so they can refresh their order
                            // data.
                            EventBus.getDefault().post(OrderEvent())

                            // Any op other than "cancel" gets the receipt-confirmed message.
                            ToastUtil.showShort(this@UserCodeOrderDetailActivity.context, if (op == "cancel") "取消订单成功" else "确认收货成功")
                            // The screen closes instead of refetching after the change.
                            finish()
                        }
                    }
                })
            }
        }
    }

    /**
     * Delivered on the main thread, so getOnLineOrderView can touch views; it reloads the order
     * after a payment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PayEvent) {
        getOnLineOrderView()
    }

    override fun onStart() {
        super.onStart()
        // onStart runs each time the screen becomes visible, and EventBus throws if an object is
        // registered twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering only here means PayEvent still arrives while the screen is stopped but not
        // destroyed.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Dispatches by view id; ids not listed are ignored.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.iv_back -> finish()

            // 取消订单
            R.id.tv_cancel -> operOnLineOrder("cancel")
            // 去支付
            R.id.tv_pay -> startActivity(
                Intent(context, PayActivity::class.java)
                    .putExtra("s_id", shopId)
                    .putExtra("o_dh", intent.getStringExtra("o_dh"))
            )

            //确认收货
            R.id.tv_resell -> operOnLineOrder("dan")
        }
    }
}
