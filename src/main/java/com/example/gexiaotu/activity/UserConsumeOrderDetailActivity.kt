/*
 * Shows one consume order, identified by the "o_dh" intent extra: it posts that number to the
 * server, decrypts the reply into a ConsumeOrderDetailModel and fills the screen, and the order
 * status decides which action buttons show. Clicks cancel the order through a second request, open
 * the appraise screen with the order number, logo and name, or open the payment screen with the
 * shop id and order number. While registered, pay and appraise events reload the same order. A
 * successful cancel posts an OrderEvent and closes the screen.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.AppraiseEvent
import com.example.gexiaotu.event.OrderEvent
import com.example.gexiaotu.event.PayEvent
import com.example.gexiaotu.model.ConsumeOrderDetailModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.GlideUtils
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 描述：消费订单详情
 */
class UserConsumeOrderDetailActivity : BaseActivity(), View.OnClickListener {

    /**
     * The title is set first, then the order request starts; views keep their layout defaults
     * until the response arrives.
     */
    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "订单详情"
        getOrderSetterView()
    }

    override fun initLayout() = R.layout.user_consume_order_detail

    /**
     * Replaced as a whole on each successful load; before that, an appraise click reads the fields
     * of a freshly constructed model.
     */
    var orderModel = ConsumeOrderDetailModel()

    /**
     * Filled from the loaded order and handed to PayActivity; it stays empty if no load has
     * succeeded yet.
     */
    private var shopId = ""

    //拿取用户订单数据
    private fun getOrderSetterView() {
        val httpParams: HttpParams? = OkClient.Instance.paramsInstance.params
        // The order number always comes from the launching intent, not from orderModel, so each
        // reload asks for the same order even if earlier loads failed.
        httpParams?.put("o_dh", intent.getStringExtra("o_dh"))
        context?.let { c ->
            httpParams?.let { p ->
                OkClient.Instance.instance?.post2(p,
                        "Order/GetOrderSetterView", object :
                        OkClient.EntityCallBack<NewServiceModel>("GetOrderSetterView", c, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val mod = response!!.body()
                        // Only status "1" counts as success; any other reply, or a null body,
                        // leaves the model and views unchanged and shows nothing here.
                        if (mod != null && mod.status == "1") {
                            // The payload arrives encrypted, so it is decrypted to a JSON string
                            // before fastjson maps it onto the model.
                            val data = EncryptUtil.httpdecrypt(mod.data)
                            orderModel = JSONObject.parseObject(data, ConsumeOrderDetailModel::class.java)
                            shopId = orderModel.shop_id.toString()
                            GlideUtils.loadImage(context, orderModel.shop_logo, findViewById(R.id.iv_shop_logo))
                            findViewById<TextView>(R.id.tv_type).text = orderModel.zt_name
                            findViewById<TextView>(R.id.tv_order_money).text = orderModel.total_pay + "元"
                            findViewById<TextView>(R.id.tv_shop_name).text = orderModel.shop_name
                            findViewById<TextView>(R.id.tv_real_money).text = orderModel.bank_pay + "元"
                            findViewById<TextView>(R.id.tv_order_time).text = orderModel.create_date
                            findViewById<TextView>(R.id.tv_pay_time).text = orderModel.end_time
                            findViewById<TextView>(R.id.tv_order_no).text = orderModel.o_dh
                            findViewById<TextView>(R.id.tv_pay_type).text = orderModel.pay_type
                            // 仅状态为 "0" 时显示支付和取消按钮，状态为 "0" 或 "2" 时显示底部视图
                            val status = orderModel.o_zt
                            findViewById<TextView>(R.id.tv_pay).visibility = if (status == "0") View.VISIBLE else View.GONE
                            findViewById<TextView>(R.id.tv_cancel).visibility = if (status == "0") View.VISIBLE else View.GONE
                            // For example, status "2" hides pay and cancel but keeps the bottom
                            // bar, while a status such as "1" hides the bar as well.
                            if (status == "0" || status == "2") findViewById<RelativeLayout>(R.id.ll_bottom_pay).visibility = View.VISIBLE
                            else findViewById<RelativeLayout>(R.id.ll_bottom_pay).visibility = View.GONE
                        }
                    }
                })
            }
        }
    }

    //根据OP 状态判断取消订单，确认收货
    private fun operOnLineOrder(op: String) {
        val httpParams: HttpParams? = OkClient.Instance.paramsInstance.params
        httpParams?.put("o_dh", intent.getStringExtra("o_dh"))
        // The click handler only passes "cancel"; any other op value would get the confirm-receipt
        // toast.
        httpParams?.put("op", op)
        context?.let { c ->
            httpParams?.let { p ->
                OkClient.Instance.instance?.post2(p,
                        "Order/OperOrder", object :
                        OkClient.EntityCallBack<NewServiceModel>("OperOrder", c, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val mod = response!!.body()
                        if (mod != null && mod.status == "1") {
                            // The OrderEvent is posted before finish so other subscribers can
                            // refresh before this screen closes.
                            EventBus.getDefault().post(OrderEvent())
                            ToastUtil.showShort(context, if (op == "cancel") "取消订单成功" else "确认收货成功")
                            finish()
                        }
                    }
                })
            }
        }
    }

    /**接受订单支付成功事件  重新加载订单*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PayEvent) {
        // Paying through PayActivity changes the order status, so the whole detail is fetched
        // again and the buttons are re-evaluated.
        getOrderSetterView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AppraiseEvent) {
        getOrderSetterView()
    }


    /**EventBus.getDefault().register(this)的时候如果没有声明的接口方法会报错
     * 这里我们使用EventBus   记得EventBus.getDefault().register(this)与EventBus.getDefault().unregister(this)是成对出现的
     */
    override fun onStart() {
        super.onStart()
        // onStart runs again each time the screen returns to the foreground, and EventBus throws
        // if the same subscriber is registered twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }

    /**
     * 销毁时注销EventBus
     */
    override fun onDestroy() {
        super.onDestroy()
        // Unregistering only here keeps events arriving while the screen is stopped in the
        // background, so it is already current on return.
        EventBus.getDefault().unregister(this)
    }

    /**
     * View ids not listed here are ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            //返回按钮
            R.id.iv_back -> finish()
            //取消订单
            R.id.tv_cancel -> operOnLineOrder("cancel")
            //跳转评价  传入订单号和商家图片名称
            R.id.tv_appraise -> startActivity(Intent(context, AppraiseActivity::class.java)
                    .putExtra("o_dh", orderModel.o_dh.toString())
                    .putExtra("logo", orderModel.shop_logo)
                    .putExtra("name", orderModel.shop_name))
            //重新支付
            R.id.tv_pay -> startActivity(Intent(context, PayActivity::class.java)
                    .putExtra("s_id", shopId)
                    .putExtra("o_dh", intent.getStringExtra("o_dh")))
        }
    }


}
