/*
 * Shows a recharge screen for one shop store and takes payment through WeChat or Alipay. On start
 * it posts three independent requests (store info, payment methods, recharge tiers); each success
 * body with status "1" is decrypted with EncryptUtil and parsed with Gson before it fills the
 * views or lists. Tapping a tier sets payId and tapping a method sets payType, and the purchase
 * button uses both to post the matching order request. The Alipay result comes back through
 * UIHandler and the WeChat result through a PayListener; either one closes the screen only on
 * success.
 */
package com.example.gexiaotu.activity

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.PayAdapter
import com.example.gexiaotu.adapter.RechargeCashAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.BuyOrderShopModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.PayMannerModel
import com.example.gexiaotu.model.PayResult
import com.example.gexiaotu.model.ShopGiveCashModel
import com.example.gexiaotu.model.WeiXinModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.GlideUtils
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.clickWithTrigger
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.example.gexiaotu.wechat.PayListener
import com.example.gexiaotu.wechat.WechatPay
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import java.lang.ref.WeakReference

class PayRechargeActivity : BaseActivity(), View.OnClickListener {

    /**
     * Only the back button id is matched, and it closes the screen; any other id falls through the
     * when and does nothing.
     */
    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.btn_back -> {
                finish()
            }
        }
    }

    override fun initLayout(): Int {

        return R.layout.activity_pay_recharge
    }

    /**
     * Payment methods from GetBillPayModel; the selection listener reads this list by adapter
     * position, so its order must stay the same as what payAdapter shows.
     */
    val mList = ArrayList<PayMannerModel>()

    // 初始化支付方式
    var payAdapter = PayAdapter()

    // 初始化充值金额类别
    var rechargeAdapter = RechargeCashAdapter()

    // 充值金额数据
    val giveCashList = ArrayList<ShopGiveCashModel>()

    /**
     * Code of the chosen payment method. "1" sends the purchase to WeChat and "2" to Alipay; any
     * other value, including the empty default, makes the purchase button do nothing.
     */
    var payType: String = ""

    /**
     * Id of the selected recharge tier, sent as type_id. While empty, the purchase button only
     * shows the "select an amount" toast.
     */
    private var payId: String = ""

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "支付"

        // The payment list scrolls with its parent instead of on its own, because nested scrolling
        // is turned off below.
        findViewById<RecyclerView>(R.id.pay_recyclerView).layoutManager =
            LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.pay_recyclerView).adapter = payAdapter
        findViewById<RecyclerView>(R.id.pay_recyclerView).isNestedScrollingEnabled = false

        var mGridLayoutManager = GridLayoutManager(context, 3)
        findViewById<RecyclerView>(R.id.class_recyclerView).layoutManager = mGridLayoutManager
        findViewById<RecyclerView>(R.id.class_recyclerView).adapter = rechargeAdapter


        // All three calls are asynchronous, so their callbacks can arrive in any order and the
        // lists stay empty until their own responses come in.
        getShopStoreInfo()
        getPayModel()
        getShopStoreType()
        initListener()

    }

    private fun initListener() {
        findViewById<Button>(R.id.btn_purchase).clickWithTrigger {
            // The tier is checked first, so a missing tier blocks payment even when a method is
            // already selected.
            if (TextUtils.isEmpty(payId)) {
                ToastUtil.showShort(context, "请选择充值金额")
            } else if (payType == "1") {
                userStoreWeXin()
            } else if (payType == "2") {
                userStoreAlipay()
            }
        }
        // 设置充值金额的监听
        rechargeAdapter.setOnItemClickListener { adapter, view, position ->
            val shopMealClass = giveCashList[position]
            // Every flag is cleared first, so the toggle below always sets the tapped tier to true
            // and leaves exactly one tier marked.
            for (mLis in giveCashList.indices) {
                giveCashList[mLis].isOpen = false
            }
            shopMealClass.isOpen = !shopMealClass.isOpen
            payId = shopMealClass.id.toString()
            // The displayed total is amount plus give_cash, with null counted as 0. For example,
            // amount 100 and give_cash 20 show "120.0元", because Double.toString keeps the
            // decimal.
            findViewById<TextView>(R.id.tv_all_money).text =
                ((shopMealClass.amount?.toDouble() ?: 0.0) + (shopMealClass.give_cash?.toDouble()
                    ?: 0.0)).toString() + "元"
            adapter.notifyDataSetChanged()
        }


        // 设置支付方式监听
        payAdapter.setOnItemClickListener { adapter, view, position ->
            val holder = mList[position]
            // Same pattern as the tiers: after the clear, the toggle always marks the tapped
            // method as the only selected one.
            for (mLis in mList.indices) {
                mList[mLis].isOpen = false
            }
            holder.isOpen = !holder.isOpen
            // If codeValue is null, toString gives "null", which matches neither purchase route.
            payType = holder.codeValue.toString()
            adapter.notifyDataSetChanged()
        }
    }

    // 获取充值金额类别
    private fun getShopStoreType() {

        val params = OkClient.paramsInstance.params
        // The store id comes from the launching intent's "s_id" extra; the tier, info and order
        // requests all send it.
        params?.put("s_id", intent.getStringExtra("s_id"))


        val context = getContext()

        if (context != null && params != null) {
            OkClient.getInstance()?.post2(
                params, "Shop/GetShopStoreType",
                object : OkClient.EntityCallBack<NewServiceModel?>(
                    "GetShopStoreType",
                    context,
                    NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: com.lzy.okgo.model.Response<NewServiceModel?>?) {
                        super.onSuccess(response)
                        // Only status "1" counts as success. Any other status or a missing body
                        // leaves the tier list unchanged.
                        response!!.body()?.let { tData ->
                            if ("1" == tData.status) {

                                val info = EncryptUtil.httpdecrypt(tData.data)
                                val decode: Array<ShopGiveCashModel> =
                                    Gson().fromJson(
                                        info, Array<ShopGiveCashModel>::class.java
                                    )
                                // New tiers are appended to giveCashList, which the click listener
                                // indexes by position.
                                giveCashList.addAll(decode.toMutableList())
                                rechargeAdapter.setList(giveCashList)
                            }
                        }
                    }
                })

        }
    }


    // 获取商户详情
    private fun getShopStoreInfo() {

        val params = OkClient.paramsInstance.params
        params?.put("s_id", intent.getStringExtra("s_id"))

        val context = getContext()

        if (context != null && params != null) {
            OkClient.getInstance()?.post2(
                params, "Shop/GetShopStoreInfo",
                object : OkClient.EntityCallBack<NewServiceModel?>(
                    "GetShopStoreInfo",
                    context,
                    NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: com.lzy.okgo.model.Response<NewServiceModel?>?) {
                        super.onSuccess(response)
                        response!!.body()?.let { tData ->
                            if ("1" == tData.status) {
                                // The decrypted text is a single JSON object holding the store's
                                // name, logo and two balances.
                                val info = EncryptUtil.httpdecrypt(tData.data)
                                val decode =
                                    Gson().fromJson(info, BuyOrderShopModel::class.java)

                                findViewById<TextView>(R.id.tv_name).text = decode.shop_name
                                // store_left and cash_left are shown as text with a ￥ prefix and
                                // no formatting.
                                findViewById<TextView>(R.id.tv_money).text =
                                    "￥" + decode.store_left.toString()
                                findViewById<TextView>(R.id.tv_money2).text =
                                    "￥" + decode.cash_left.toString()

                                GlideUtils.loadImage(
                                    this@PayRechargeActivity.getContext(),
                                    decode.shop_logo,
                                    findViewById<ImageView>(R.id.iv_shop_logo),
                                )
                            }
                        }
                    }
                })
        }
    }

    // 获取支付方式
    private fun getPayModel() {

        // Unlike the other requests, this one adds no s_id, so the methods it returns do not
        // depend on the store.
        val params = OkClient.paramsInstance.params
        val context = getContext()

        if (context != null && params != null) {
            OkClient.getInstance()?.post2(
                params, "Shop/GetBillPayModel",
                object : OkClient.EntityCallBack<NewServiceModel?>(
                    "GetBillPayModel",
                    context,
                    NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: com.lzy.okgo.model.Response<NewServiceModel?>?) {
                        super.onSuccess(response)
                        response!!.body()?.let { tData ->
                            if ("1" == tData.status) {
                                val info = EncryptUtil.httpdecrypt(tData.data)
                                val decode: Array<PayMannerModel> =
                                    Gson().fromJson(info, Array<PayMannerModel>::class.java)
                                mList.addAll(decode.toMutableList())
                                /////默认第一行属性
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


    private fun userStoreAlipay() {

        val params = OkClient.paramsInstance.params
        params?.put("s_id", intent.getStringExtra("s_id"))
        // type_id carries the tier chosen in the grid; the purchase button only reaches this point
        // when payId is non-empty.
        params?.put("type_id", payId)
        val context = getContext()

        if (context != null && params != null) {
            OkClient.getInstance()?.post2(
                params, "Shop/UserStoreAlipay",
                object : OkClient.EntityCallBack<NewServiceModel?>(
                    "UserStoreAlipay",
                    context,
                    NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: com.lzy.okgo.model.Response<NewServiceModel?>?) {
                        super.onSuccess(response)
                        response!!.body()?.let { tData ->
                            if ("1" == tData.status) {
                                val data = EncryptUtil.httpdecrypt(tData.data);
                                // payV2 must not run on the main thread, so a new thread calls it
                                // and sends the result to the handler, which runs on the main
                                // looper.
                                val payRunnable = Runnable {
                                    // The order string is the decrypted text with its first and
                                    // last characters removed, so it needs at least two
                                    // characters; a null decrypt fails at the !!.
                                    val alipay = PayTask(this@PayRechargeActivity.getContext())
                                    // 调用支付接口，开始支付
                                    val result = alipay.payV2(
                                        data!!.substring(1, data.length - 1),
                                        true
                                    )
                                    val msg = Message()
                                    // The what code marks the message so UIHandler handles it as
                                    // an Alipay result.
                                    msg.what = SDK_PAY_FLAG
                                    msg.obj = result
                                    handler.sendMessage(msg)
                                }

                                val payThread = Thread(payRunnable)
                                payThread.start()
                            }
                        }
                    }
                })
        }
    }

    private fun userStoreWeXin() {

        val params = OkClient.paramsInstance.params
        params?.put("s_id", intent.getStringExtra("s_id"))
        params?.put("type_id", payId)
        val context = getContext()
        if (context != null && params != null) {
            OkClient.getInstance()?.post2(
                params, "Shop/UserStoreWeXin",
                object : OkClient.EntityCallBack<NewServiceModel?>(
                    "UserStoreWeXin",
                    context,
                    NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: com.lzy.okgo.model.Response<NewServiceModel?>?) {
                        super.onSuccess(response)
                        response!!.body()?.let { tData ->
                            if ("1" == tData.status) {
                                val info = EncryptUtil.httpdecrypt(tData.data)

                                // The decrypted body is parsed into WeiXinModel, whose fields are
                                // passed straight to the WeChat SDK call.
                                val decode: WeiXinModel =
                                    Gson().fromJson(info, WeiXinModel::class.java)
                                performWechatPayByOrderNumber(decode)
                            }
                        }
                    }
                })
        }
    }

    /**
     * Passes six fields of the decoded order to WechatPay. The listener shows a toast for each
     * outcome, and only success closes the screen.
     */
    fun performWechatPayByOrderNumber(weChatPayModel: WeiXinModel) {
        WechatPay.getInstance()?.startWeChatPay(
            weChatPayModel.appId,
            weChatPayModel.partnerId,
            weChatPayModel.prepayId,
            weChatPayModel.nonceStr,
            weChatPayModel.timeStamp,
            weChatPayModel.paySign,

            object : PayListener {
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
            }
        )

    }

    // 支付宝支付
    val SDK_PAY_FLAG = 3

    /**
     * Keeps only a weak reference to the activity, so a pending payment result does not keep a
     * finished screen alive. It is bound to the looper of the thread that builds it, which is the
     * thread constructing the activity.
     */
    class UIHandler(val mWeakRef: WeakReference<PayRechargeActivity>) :
        Handler(Looper.myLooper()!!) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // 给当前new出来的Handler 安上弱引用
            mWeakRef.get()?.run {
                // SDK_PAY_FLAG and context are read from the activity through the run receiver,
                // not from the handler.
                if (msg.what == SDK_PAY_FLAG) {

                    // msg.obj is the map that payV2 returned on the worker thread.
                    val result = PayResult(msg.obj as Map<String?, String?>)
                    val resultInfo: String = result.result
                    val resultStatus: String = result.resultStatus
                    Log.e("clx", result.toString())

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.showShort(context, "充值成功")
                        finish()
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        // 支付取消
                        ToastUtil.showShort(context, "支付取消")
                    } else {
                        ToastUtil.showShort(context, "支付失败")
                    }
                }
            }
        }

    }

    /**
     * Created when the activity is constructed, so the payment thread can post to it before
     * initData runs any request.
     */
    val handler = UIHandler(WeakReference(this))


    override fun onDestroy() {
        super.onDestroy()
        // Unregisters this activity from the default EventBus after the base class has done its
        // own teardown.
        EventBus.getDefault().unregister(this)
    }

}
