/*
 * Pays for a group-buy order whose number comes from the "o_dh" intent extra, using the wallet
 * balance, WeChat Pay or Alipay. On start it loads the payment methods and, separately, the user
 * info. The user-info response then starts the order-info request, so the balance (gxtMoney) is
 * set before the payable amount (allMoney) is compared with it. The purchase button picks a
 * payment path from gxtUse, payType and the balance. Each successful payment calls
 * paySuccessGroup, which opens the group detail screen and closes this one.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.alipay.sdk.app.PayTask
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.PayAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.OrderEvent
import com.example.gexiaotu.event.PayEvent
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.NewUserInfo
import com.example.gexiaotu.model.PayMannerModel
import com.example.gexiaotu.model.PayOrderModel
import com.example.gexiaotu.model.PayPinSuccessModel
import com.example.gexiaotu.model.PayResult
import com.example.gexiaotu.model.WeiXinModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.Md5
import com.example.gexiaotu.myUtils.StorageAppInfoUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.clickWithTrigger
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.example.gexiaotu.viewone.pay.PassValitationPopwindow
import com.example.gexiaotu.wechat.PayListener
import com.example.gexiaotu.wechat.WechatPay
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.math.RoundingMode
import java.security.NoSuchAlgorithmException
import kotlinx.android.synthetic.main.activity_pay_pin.*
import org.greenrobot.eventbus.EventBus

/**
 * 拼团微信，支付宝支付
 */
class PayPinActivity : BaseActivity(), View.OnClickListener {

    /**
     * Order amount taken from bank_pay in getOrderPayInfo; it stays 0.00 until that response
     * arrives, or if bank_pay is null.
     */
    private var allMoney = 0.00
    /**
     * Wallet balance, equal to moneyLeft plus shop_voucher rounded to two decimals; set in
     * loadData before getOrderPayInfo runs.
     */
    private var gxtMoney = 0.00
    /**
     * The what value that tags Alipay result messages; UIHandler reads it back through the
     * activity to recognise them.
     */
    private val SDK_PAY_FLAG = 3
    /**
     * Built during field initialisation, so it binds to the looper of the thread creating the
     * activity; the weak reference lets a late Alipay result be dropped once the activity is gone.
     */
    private val handler: UIHandler = UIHandler(WeakReference(this))
    /**
     * Payment methods shared with payAdapter through setList; isOpen marks the selected row.
     */
    private val mList: ArrayList<PayMannerModel> = ArrayList()
    private var payAdapter = PayAdapter()
    /**
     * codeValue of the selected method: "1" routes to WeChat and "2" to Alipay. It stays empty
     * until the method list loads, and while empty a non-wallet purchase does nothing.
     */
    private var payType = ""
    /**
     * Sent to the server as money_use; starts as "1", matching the initial switch state.
     */
    private var gxtUse = "1" //是否使用格小图币支付

    override fun initLayout(): Int {
        return R.layout.activity_pay_pin
    }

    /**
     * getPayModel and loadData send independent requests, so their responses can arrive in either
     * order.
     */
    override fun initData() {
        tv_title.text = "支付"

        pay_recyclerView.layoutManager = LinearLayoutManager(getContext())
        pay_recyclerView.adapter = payAdapter
        pay_recyclerView.isNestedScrollingEnabled = false
        getPayModel()
        loadData()
        initListener()
    }

    /**
     * Wires the balance switch, the purchase button and method selection; all of them read or
     * change the shared price fields.
     */
    private fun initListener() {
        // Turning the switch off shows the full amount and hides the deduction line; turning it on
        // shows the amount minus the balance, floored at zero.
        iv_gxt_show.setOnClickListener {

            if (gxtUse == "1") {
                gxtUse = "0"
                iv_gxt_show.setImageResource(R.mipmap.switch_1)
                tv_price.text = allMoney.toString()
                tv_gxt_money.visibility = View.GONE
            } else {

                gxtUse = "1"
                iv_gxt_show.setImageResource(R.mipmap.switch_3)
                // Example: allMoney 50.0 and gxtMoney 30.0 shows "20.00"; with gxtMoney 60.0 the
                // else branch shows "0.00".
                if (allMoney > gxtMoney) {

                    val decimal =
                        BigDecimal(allMoney).subtract(BigDecimal(gxtMoney)).setScale(2, RoundingMode.HALF_UP)
                    tv_price.text = decimal.toString()
                } else {

                    tv_price.text = "0.00"

                }
                tv_gxt_money.visibility = View.VISIBLE
            }
        }


        // Routing: the wallet pays alone only when it is enabled and covers the whole amount;
        // otherwise the selected third-party method is used, with gxtUse sent so the request
        // states whether the balance is applied.
        btn_purchase.clickWithTrigger {

            if (gxtUse == "1") {

                if (gxtMoney >= allMoney) {
                    // A stored flag_pwd of "0" sends the user to set an operation password first;
                    // otherwise a popup collects the password, and busOrderPayGxt runs only if the
                    // callback gives a non-null code.
                    if (StorageAppInfoUtil.getInfo("flag_pwd", getContext()!!) == "0") {
                        ToastUtil.showShort(getContext(), "请先设置操作密码")
                        Intent().run {
                            setClass(getContext()!!, SetPayPasswordActivity::class.java)
                            startActivity(this)
                        }
                    } else {

                        PassValitationPopwindow(
                            getContext(), btn_purchase,
                            object : PassValitationPopwindow.OnInputNumberCodeCallback {
                                override fun onSuccess(code: String?) {
                                    code?.run {
                                        busOrderPayGxt(this)
                                    }
                                }
                            })
                    }

                } else if (payType == "1") {
                    busOrderPayWeiXin()

                } else if (payType == "2") {
                    busOrderPayAlipay()
                }

            } else if (payType == "1") {
                busOrderPayWeiXin()

            } else if (payType == "2") {
                busOrderPayAlipay()
            }
        }
        // Single selection: every row is cleared first, so toggling the clicked row always leaves
        // it open; notifyDataSetChanged redraws every row, including the one that was deselected.
        payAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                var payItem = mList[position]
                //将列表上现在的全部都关闭
                for (index in 0 until mList.size) {
                    mList[index].isOpen = false
                }
                payItem.isOpen = !payItem.isOpen
                payType = payItem.codeValue.toString()
                adapter.notifyDataSetChanged()
            }

        })
    }

    /**
     * Fetches the user info, whose payload is encrypted, decrypts it with EncryptUtil.httpdecrypt
     * and parses it with Gson to work out the balance.
     */
    private fun loadData() {
        var params = OkClient.getParamsInstance().getParams()

        var context = getContext() ?: return
        params ?: return
        OkClient.getInstance()?.post2(params, "LoginRegist/GetUserInfo",
            object : OkClient.EntityCallBack<NewServiceModel>(
                "GetUserInfo",
                context,
                NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    var newServiceModel = response!!.body()
                    newServiceModel?.let {
                        if (it.status == "1") {
                            var enResult = EncryptUtil.httpdecrypt(it.data)
                            var newUserInfo = Gson().fromJson(enResult, NewUserInfo::class.java)

                            // Example: moneyLeft "12.5" plus shop_voucher "3.456" gives 15.956,
                            // which HALF_UP rounds to 15.96.
                            var bigDecimalMoney = BigDecimal(newUserInfo.m_UserInfo?.moneyLeft)
                            var bigDecimalSchoolVoucher =
                                BigDecimal(newUserInfo.m_UserInfo?.shop_voucher)
                            gxtMoney =
                                bigDecimalMoney.add(bigDecimalSchoolVoucher)
                                    .setScale(2, RoundingMode.HALF_UP).toDouble()

                            // Chained here, not started from initData, so the price comparison in
                            // getOrderPayInfo sees the loaded balance.
                            getOrderPayInfo()

                        }
                    }
                }
            })
    }

    /**
     * Reached after wallet payment, WeChat success and Alipay status 9000. It asks the server for
     * the group result, then opens PinDetailActivity with the returned gid and finishes this
     * screen.
     */
    internal fun paySuccessGroup() {

        var params = OkClient.getParamsInstance().getParams()
        params?.put("o_dh", intent.getStringExtra("o_dh"))

        var context = getContext() ?: return
        params ?: return
        OkClient.getInstance()?.post2(params, "GroupBuying/PaySuccessGroup",
            object : OkClient.EntityCallBack<NewServiceModel>(
                "PaySuccessGroup",
                context,
                NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    var newServiceModel = response!!.body()
                    newServiceModel?.let {
                        if (it.status == "1") {
                            var enResult = EncryptUtil.httpdecrypt(it.data)
                            var paySuccess = Gson().fromJson(enResult, PayPinSuccessModel::class.java)

                            ToastUtil.showShort(getContext(), "支付成功")
                            startActivity(Intent(getContext(), PinDetailActivity::class.java).putExtra("id", paySuccess.gid))
                            finish()
                        }
                    }
                }
            })
    }

    /**
     * Loads the product name and payable amount for the order, then shows the price left after the
     * balance deduction.
     */
    internal fun getOrderPayInfo() {

        var params = OkClient.getParamsInstance().getParams()
        params?.put("o_dh", intent.getStringExtra("o_dh"))

        var context = getContext() ?: return
        params ?: return
        OkClient.getInstance()?.post2(params, "GroupBuying/GetOrderPayInfo",
            object : OkClient.EntityCallBack<NewServiceModel>(
                "GetOrderPayInfo",
                context,
                NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    var newServiceModel = response!!.body()
                    newServiceModel?.let {
                        if (it.status == "1") {
                            var enResult = EncryptUtil.httpdecrypt(it.data)
                            var orderPayInfo = Gson().fromJson(enResult, PayOrderModel::class.java)

                            tv_name.text = orderPayInfo.prod_name
                            allMoney = orderPayInfo.bank_pay?.toDouble() ?: 0.00

                            // The deduction text shows the smaller of balance and amount. Example:
                            // amount 50.0 and balance 30.0 gives price 20.00 and "抵扣30.0". With
                            // balance 60.0 it gives price 0.00 and "抵扣50.0".
                            if (allMoney > gxtMoney) {
                                val decimal =
                                    BigDecimal(allMoney).subtract(BigDecimal(gxtMoney)).setScale(2, RoundingMode.HALF_UP)
                                tv_price.text = decimal.toString()
                                tv_gxt_money.text = "抵扣$gxtMoney"
                            } else {
                                tv_price.text = "0.00"
                                tv_gxt_money.text = "抵扣$allMoney"
                            }




                        }
                    }
                }
            })
    }

    /**
     * Called once from initData; it appends the decrypted method array to mList.
     */
    private fun getPayModel() {
        var params = OkClient.getParamsInstance().getParams()
        var context = getContext() ?: return
        params ?: return
        OkClient.getInstance()?.post2(params, "Shop/GetBillPayModel",
            object : OkClient.EntityCallBack<NewServiceModel>(
                "GetBillPayModel",
                context,
                NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    var newServiceModel = response!!.body()
                    newServiceModel?.let {
                        if (it.status == "1") {

                            var enResult = EncryptUtil.httpdecrypt(it.data)
                            var payMannerModelList =
                                Gson().fromJson(enResult, Array<PayMannerModel>::class.java).toMutableList()
                            mList.addAll(payMannerModelList)
                            if (mList.isNotEmpty()) {
                                // Preselects the first method so payType is set without a tap.
                                mList[0].isOpen = true
                                payType = mList[0].codeValue.toString()
                            }

                            payAdapter.setList(mList)

                        }
                    }
                }
            })
    }

    /**
     * Pays entirely from the balance. The password from the popup is sent as an MD5 digest from
     * Md5.getMD516, not as plain text.
     */
    internal fun busOrderPayGxt(pwd: String) {
        var params = OkClient.getParamsInstance().getParams()
        params?.put("o_dh", intent.getStringExtra("o_dh"))

        try {
            params?.put("pay_pwd", Md5.getMD516(pwd))
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        var context = getContext() ?: return
        params ?: return
        OkClient.getInstance()?.post2(params, "GroupBuying/GroupOrderPayWallet",
            object : OkClient.EntityCallBack<NewServiceModel>(
                "GroupOrderPayWallet",
                context,
                NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    var newServiceModel = response!!.body()
                    newServiceModel?.let {
                        if (it.status == "1") {

                            // OrderEvent is posted for EventBus subscribers elsewhere, alongside
                            // the group-result request.
                            paySuccessGroup()

                            var orderEvent = OrderEvent()
                            EventBus.getDefault().post(orderEvent)
                        }
                    }
                }
            })
    }

    /**
     * Requests an Alipay order string for the order. payV2 blocks, so it runs on a new thread and
     * hands its result map to the handler.
     */
    internal fun busOrderPayAlipay() {
        var params = OkClient.getParamsInstance().getParams()
        params?.put("o_dh", intent.getStringExtra("o_dh"))
        params?.put("money_use", gxtUse)

        var context = getContext() ?: return
        params ?: return
        OkClient.getInstance()?.post2(params, "GroupBuying/GroupOrderPayAlipay",
            object : OkClient.EntityCallBack<NewServiceModel>(
                "GroupOrderPayAlipay",
                context,
                NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    var newServiceModel = response!!.body()
                    newServiceModel?.let {
                        if (it.status == "1") {

                            val enResult = EncryptUtil.httpdecrypt(it.data)
                            val payRunnable = Runnable {
                                val alipay = PayTask(getContext())

                                // 去掉首尾各一个字符后交给支付宝
                                val result: Map<String, String> = alipay.payV2(
                                    enResult!!.substring(1, enResult.length - 1),
                                    true
                                )
                                // The result goes back through the handler so that toasts and
                                // navigation run on the handler's looper, not on the worker
                                // thread.
                                val msg = Message()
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

    /**
     * Requests WeChat payment parameters, decrypts them into WeiXinModel and hands them to
     * performWechatPayByOrderNumber.
     */
    internal fun busOrderPayWeiXin() {

        var params = OkClient.getParamsInstance().getParams()
        params?.put("o_dh", intent.getStringExtra("o_dh"))
        params?.put("money_use", gxtUse)

        var context = getContext() ?: return
        params ?: return
        OkClient.getInstance()?.post2(params, "GroupBuying/GroupOrderPayWeiXin",
            object : OkClient.EntityCallBack<NewServiceModel>(
                "GroupOrderPayWeiXin",
                context,
                NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    var newServiceModel = response!!.body()
                    newServiceModel?.let {
                        if (it.status == "1") {

                            var enResult = EncryptUtil.httpdecrypt(it.data)
                            var weChatPayModel = Gson().fromJson(enResult, WeiXinModel::class.java)

                            performWechatPayByOrderNumber(weChatPayModel)
                        }
                    }
                }
            })
    }


    /**
     * 微信支付
     */
    internal fun performWechatPayByOrderNumber(weChatPayModel: WeiXinModel) {
        // Nothing happens if WechatPay.instance is null. Success takes the same path as wallet
        // payment, while error and cancel only show a toast.
        WechatPay.instance?.startWeChatPay(
            weChatPayModel.appId,
            weChatPayModel.partnerId,
            weChatPayModel.prepayId,
            weChatPayModel.nonceStr,
            weChatPayModel.timeStamp,
            weChatPayModel.paySign,
            object : PayListener {
                override fun onPaySuccess() {

                    paySuccessGroup()

                    var orderEvent = OrderEvent()
                    EventBus.getDefault().post(orderEvent)
                }

                override fun onPayError(resultStatus: String?) {

                    ToastUtil.showShort(getContext(), resultStatus)
                }

                override fun onPayCancel() {

                    ToastUtil.showShort(getContext(), "支付取消")
                }
            })
    }

    /**
     * Unregisters this activity from the default EventBus when it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * A nested class holding only a weak reference, so a pending Alipay message does not keep the
     * activity alive. Looper.myLooper()!! needs the creating thread to have a looper, which holds
     * because the handler is made during activity construction.
     */
    class UIHandler(val mWeakRef: WeakReference<PayPinActivity>) : Handler(Looper.myLooper()!!) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // If the activity has already been collected, the payment result is dropped.
            val activity = mWeakRef.get() ?: return
            val SDK_PAY_FLAG: Int = activity.SDK_PAY_FLAG
            if (msg.what == SDK_PAY_FLAG) {
                // The map is the one payV2 returned in busOrderPayAlipay, wrapped in PayResult to
                // read resultStatus.
                val result = msg.obj as Map<String?, String?>
                val payResult = PayResult(result)
                // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                val resultInfo: String = payResult.result
                val resultStatus: String = payResult.resultStatus
                Log.e("clx", payResult.toString())
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                    //支付宝支付成功


                    activity.paySuccessGroup()
                    // The Alipay path posts PayEvent, while the wallet and WeChat paths post
                    // OrderEvent.
                    var payEvent = PayEvent()
                    EventBus.getDefault().post(payEvent)

                } else if (TextUtils.equals(resultStatus, "6001")) {

                    // Status 6001 is shown as a cancellation, and every status other than 9000 and
                    // 6001 as a failure.
                    ToastUtil.showShort(activity.getContext(), "支付取消")

                } else {

                    ToastUtil.showShort(activity.getContext(), "支付失败")
                }
            }
        }

    }

    /**
     * Only iv_back is handled, and it closes the screen; other view ids are ignored.
     */
    override fun onClick(v: View?) {
        var getid = v?.id
        when (getid) {
            R.id.iv_back -> finish()
        }

    }
}
