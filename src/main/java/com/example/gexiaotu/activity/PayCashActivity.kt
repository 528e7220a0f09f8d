/*
 * Runs a payment screen in one of two modes chosen by the intent's "type" extra: "1" takes a
 * presale card whose amounts arrive as a serialized model, and any other value takes a QR-code
 * order looked up by "trade_dh" with a due-time countdown. initData fills the amounts, then
 * requests the shop header and the list of payment methods. The first method is preselected, and
 * row taps change it; both write payType, which the purchase button reads to choose WeChat ("1")
 * or Alipay ("2"). Alipay runs on a worker thread and reports back through UIHandler; WeChat
 * reports through a listener. A successful payment closes the screen.
 */
package com.example.gexiaotu.activity

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.alipay.sdk.app.PayTask
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.PayAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.BuyOrderShopModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.PayMannerModel
import com.example.gexiaotu.model.PayResult
import com.example.gexiaotu.model.RechargeCodeInfoModel
import com.example.gexiaotu.model.ShopGiveCashModel
import com.example.gexiaotu.model.WeiXinModel
import com.example.gexiaotu.myUtils.DateUtil
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.GlideUtils
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.clickWithTrigger
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.example.gexiaotu.viewone.CustomCountDownTimerView
import com.example.gexiaotu.wechat.PayListener
import com.example.gexiaotu.wechat.WechatPay
import com.google.gson.Gson
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response

import java.lang.ref.WeakReference

import kotlinx.android.synthetic.main.activity_pay_cash.*

import org.greenrobot.eventbus.EventBus

class PayCashActivity : BaseActivity(), View.OnClickListener {


    /**
     * Message.what tag for the Alipay result; UIHandler matches incoming messages against this
     * field through its activity reference.
     */
    private val SDK_PAY_FLAG = 3
    /**
     * Payment methods from GetBillPayModel. The adapter is given this same list, so changes to
     * isOpen appear after notifyDataSetChanged.
     */
    private val mList = arrayListOf<PayMannerModel>()
    private var payAdapter = PayAdapter()
    /**
     * Replaced only in presale mode. In QR mode it keeps its default, and its id is read only when
     * type is "1".
     */
    private var giveCashModel = ShopGiveCashModel()
    /**
     * codeValue of the selected method. It stays empty until the method list loads, and while it
     * is empty the purchase button does nothing.
     */
    private var payType = ""

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "支付"
        if (intent.getStringExtra("type") == "1") {//预售卡
            timer_view.visibility = View.GONE
            giveCashModel = intent.getSerializableExtra("model") as ShopGiveCashModel
            tv_special_money.text = giveCashModel.amount + "元"
            tv_give_money.text = giveCashModel.give_cash + "元"
            tv_all_money.text =
                ((giveCashModel.amount?.toDouble() ?: 0.0) + (giveCashModel.give_cash?.toDouble()
                    ?: 0.0)).toString() + "元"
        } else {
            timer_view.visibility = View.VISIBLE
            // When the countdown ends, this only destroys the timer view's timer.
            timer_view.setTimerFinishListener(object : CustomCountDownTimerView.TimerFinishListener {
                override fun onTimerFinish() {
                    timer_view.destroy() // 销毁计时器
                }
            })
            getStoreQrCodeInfo()
        }
        
        pay_recyclerView.layoutManager = LinearLayoutManager(context)
        pay_recyclerView.adapter = payAdapter
        pay_recyclerView.isNestedScrollingEnabled = false
        // These requests are asynchronous and independent, so their responses may arrive in any
        // order.
        getShopStoreInfo()
        getPayModel()
        initListener()
    }

    private fun initListener() {
        // Values other than "1" and "2" are ignored. A missing "type" extra becomes the string
        // "null" through toString, so it takes the QR-code branch in the pay methods.
        btn_purchase.clickWithTrigger {
            if (payType == "1") {
                userStoreWeXin(intent.getStringExtra("type").toString())
            } else if (payType == "2") {
                userStoreAlipay(intent.getStringExtra("type").toString())
            }
        }
        payAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                val model: PayMannerModel = mList[i]
                for (it in mList.indices) {
                    mList[it].isOpen = false
                }
                // Every row was just set to false, so this toggle always yields true. The tapped
                // row becomes the only selected one, even if it was already selected.
                model.isOpen = !model.isOpen
                // A null codeValue becomes "null", which matches neither payment branch.
                payType = model.codeValue.toString()
                adapter.notifyDataSetChanged()
            }
        })

    }

    /**
     * Fills the shop name and logo for the shop given by the intent's "s_id". A status other than
     * "1" is ignored silently.
     */
    private fun getShopStoreInfo() {
        val httpParams = OkClient.paramsInstance.params
        httpParams?.put("s_id", intent.getStringExtra("s_id"))
        context?.let {
            httpParams?.let { it1 ->
                OkClient.instance?.post2(it1,
                    "Shop/GetShopStoreInfo",
                    object : OkClient.EntityCallBack<NewServiceModel>("GetShopStoreInfo",
                        it,
                        NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            val body = response!!.body()
                            if (body != null) {
                                if ("1" == body.status) {
                                    // Payloads arrive encrypted in data. They are decrypted first
                                    // and the resulting JSON is then parsed with Gson.
                                    val decrypt = EncryptUtil.httpdecrypt(body.data)
                                    val model: BuyOrderShopModel =
                                        Gson().fromJson(decrypt, BuyOrderShopModel::class.java)
                                    findViewById<TextView>(R.id.tv_name).text = model.shop_name
                                    GlideUtils.loadImage(context,
                                        model.shop_logo,
                                        findViewById(R.id.iv_shop_logo))
                                }
                            }
                        }
                    })
            }
        }

    }

    /**
     * Used only in QR mode. It loads the order amounts and due time for "trade_dh". Any status
     * other than "1" shows the server message and closes the screen.
     */
    private fun getStoreQrCodeInfo() {
        val httpParams = OkClient.paramsInstance.params
        httpParams?.put("trade_dh", intent.getStringExtra("trade_dh"))
        context?.let {
            httpParams?.let { it1 ->
                OkClient.instance?.post2(it1,
                    "Shop/GetStoreQrCodeInfo",
                    object : OkClient.EntityCallBack<NewServiceModel>("GetStoreQrCodeInfo",
                        it,
                        NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            val body = response!!.body()
                            if (body != null) {
                                if ("1" == body.status) {
                                    val decrypt = EncryptUtil.httpdecrypt(body.data)
                                    val model: RechargeCodeInfoModel =
                                        Gson().fromJson(decrypt, RechargeCodeInfoModel::class.java)
                                    tv_special_money.text = model.amount + "元"
                                    tv_give_money.text = model.give_amount + "元"
                                    tv_all_money.text =
                                        ((model.amount?.toDouble() ?: 0.0) + (model.give_amount?.toDouble()
                                            ?: 0.0)).toString() + "元"
                                    // The timer starts only if the due time is still in the
                                    // future. Example: a due time 60000 ms away starts the timer
                                    // with 60500 ms.
                                    if (DateUtil.parseDateToLong(model.dueTime) > System.currentTimeMillis()) {
                                        timer_view.start((DateUtil.parseDateToLong(model.dueTime) - System.currentTimeMillis()) + 500)
                                    }
                                } else {
                                    ToastUtil.showShort(context, body.msg)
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

    /**
     * Loads the payment methods and preselects the first one, so payType is set without a tap. An
     * empty array leaves payType empty and the purchase button inactive.
     */
    private fun getPayModel() {
        val httpParams = OkClient.paramsInstance.params
        context?.let {
            if (httpParams != null) {
                OkClient.instance?.post2(httpParams,
                    "Shop/GetBillPayModel",
                    object : OkClient.EntityCallBack<NewServiceModel>("GetBillPayModel",
                        it,
                        NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            val body = response!!.body()
                            if (body != null) {
                                if ("1" == body.status) {
                                    val decrypt = EncryptUtil.httpdecrypt(body.data)
                                    val model: Array<PayMannerModel> =
                                        Gson().fromJson(decrypt, Array<PayMannerModel>::class.java)
                                    val mOriginCommentList = model.toMutableList()
                                    // Appends to whatever mList already holds; nothing clears it
                                    // first.
                                    mList.addAll(mOriginCommentList)

                                    if (mList.isNotEmpty()) {
                                        mList[0].isOpen = true
                                        payType = mList[0].codeValue.toString()
                                    }
                                    payAdapter.setList(mList)
                                }
                            }
                        }
                    })
            }
        }
    }


    /**
     * Chooses the endpoint from type. Presale sends the card's type_id, and the QR path sends
     * trade_dh; both also send s_id. A success response carries the encrypted order string.
     */
    private fun userStoreAlipay(type: String) {
        val path = if (type == "1") "UserStoreAlipay" else "QrCodeStoreAlipay"
        val httpParams: HttpParams? = OkClient.paramsInstance.params
        httpParams?.put("s_id", intent.getStringExtra("s_id"))
        if (type == "1") {//预售卡
            httpParams?.put("type_id", giveCashModel.id)
        } else {//二维码
            httpParams?.put("trade_dh", intent.getStringExtra("trade_dh"))
        }
        context?.let {
            if (httpParams != null) {
                OkClient.instance?.post2(httpParams,
                    "Shop/$path",
                    object : OkClient.EntityCallBack<NewServiceModel>(path,
                        it,
                        NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            val body = response!!.body()
                            if (body != null) {
                                if ("1" == body.status) {
                                    val decrypt = EncryptUtil.httpdecrypt(body.data)
                                    // payV2 blocks until Alipay returns, so it runs on a new
                                    // thread. Its result map is posted to handler so that UI work
                                    // happens on the handler's looper thread.
                                    val runnable = Runnable {
                                        val alipay = PayTask(context)
                                        // strip the first and last character of the order string
                                        val result: Map<String, String> =
                                            alipay.payV2(decrypt!!.substring(1, decrypt.length - 1),
                                                true)
                                        val msg = Message()
                                        msg.what = SDK_PAY_FLAG
                                        msg.obj = result
                                        handler.sendMessage(msg)
                                    }
                                    val payThread = Thread(runnable)
                                    payThread.start()
                                }
                            }
                        }
                    })
            }
        }
    }

    /**
     * Sends the same parameters as the Alipay path to a single endpoint. The decrypted response is
     * parsed into the fields the WeChat SDK needs and passed on to start payment.
     */
    private fun userStoreWeXin(type: String) {
        val path = "UserStoreWeXin"
        val httpParams: HttpParams? = OkClient.paramsInstance.params
        httpParams?.put("s_id", intent.getStringExtra("s_id"))
        if (type == "1") {//预售卡
            httpParams?.put("type_id", giveCashModel.id)
        } else {//二维码
            httpParams?.put("trade_dh", intent.getStringExtra("trade_dh"))
        }
        context?.let {
            if (httpParams != null) {
                OkClient.instance?.post2(httpParams,
                    "Shop/$path",
                    object : OkClient.EntityCallBack<NewServiceModel>(path,
                        it,
                        NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            val body = response!!.body()
                            if (body != null) {
                                if ("1" == body.status) {
                                    val decrypt = EncryptUtil.httpdecrypt(body.data)
                                    val model: WeiXinModel =
                                        Gson().fromJson(decrypt, WeiXinModel::class.java)
                                    performWechatPayByOrderNumber(model)
                                }
                            }
                        }
                    })
            }
        }
    }

    /**
     * Passes the six signed fields to the WechatPay singleton; if getInstance returns null, the
     * safe call skips the payment. Only onPaySuccess closes the screen, while errors and cancels
     * just show a toast.
     */
    fun performWechatPayByOrderNumber(
        weChatPayModel: WeiXinModel,
    ) {
        //调起微信支付
        WechatPay.getInstance()?.startWeChatPay(weChatPayModel.appId,
            weChatPayModel.partnerId,
            weChatPayModel.prepayId,
            weChatPayModel.nonceStr,
            weChatPayModel.timeStamp,
            weChatPayModel.paySign, object : PayListener {
                override fun onPaySuccess() {
                    ToastUtil.showShort(context, "充值成功")
                    finish()
                }

                override fun onPayError(resultStatus: String) {
                    ToastUtil.showShort(context, resultStatus)
                }

                override fun onPayCancel() {
                    ToastUtil.showShort(context, "支付取消")
                }
            })
    }


    /**
     * The weak reference lets the activity be collected while a message is pending; a message
     * handled after that is dropped because get returns null.
     */
    class UIHandler(val mWeakRef: WeakReference<PayCashActivity>) :
        Handler(Looper.myLooper()!!) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val activity = mWeakRef.get()
            if (activity != null) {
                when (msg.what) {
                    activity.SDK_PAY_FLAG -> {
                        // Casts the map that payV2 produced on the worker thread.
                        val payResult = PayResult(msg.obj as Map<String, String>)
                        val resultInfo = payResult.result

                        // Only resultStatus decides the outcome: a success closes the screen, and
                        // every other status leaves it open after a toast.
                        val resultStatus = payResult.getResultStatus()
                        Log.e("clx",payResult.toString());
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            ToastUtil.showShort(activity.context, "充值成功")
                            activity.finish()
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            // "用户中途取消"
                            ToastUtil.showShort(activity.context, "支付取消")
                        } else {
                            ToastUtil.showShort(activity.context, "支付失败")
                        }
                    }
                    else -> {
                    }
                }
            }
        }
    }


    /**
     * Only tv_cancel is handled, and it closes the screen; other ids do nothing.
     */
    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.tv_cancel -> {
                finish()
            }
        }
    }

    /**
     * Built during field initialisation, so Looper.myLooper() is the looper of the thread that
     * constructs the activity.
     */
    private val handler = UIHandler(WeakReference(this))
    override fun initLayout(): Int {
        return R.layout.activity_pay_cash
    }
}
