/*
 * Runs the payment screen for the order whose number arrives in the "o_dh" extra. initData shows
 * the price, fetches the payment methods (decrypted JSON) into the adapter with the first one
 * preselected, and wires the purchase button. A purchase with no cash part pays from the wallet
 * after a password popup; otherwise payType picks the WeChat or Alipay request. Each request
 * reuses OkClient's shared params, and on success opens PointsOrderDetailActivity, posts an
 * EventBus event and finishes. Alipay blocks on a worker thread and hands its result back to the
 * main thread through UIHandler.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.PayAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.OrderEvent
import com.example.gexiaotu.event.PayEvent
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.PayMannerModel
import com.example.gexiaotu.model.PayResult
import com.example.gexiaotu.model.WeiXinModel
import com.example.gexiaotu.myUtils.DeviceUtils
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
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import java.lang.ref.WeakReference
import java.security.NoSuchAlgorithmException
import org.greenrobot.eventbus.EventBus

class PayPointsActivity : BaseActivity(), View.OnClickListener {

    /**
     * Message code for Alipay results; UIHandler ignores any message whose what differs.
     */
    val SDK_PAY_FLAG = 3
    /**
     * Payment options in server order; the adapter is given this same list, so isOpen changes here
     * show once notifyDataSetChanged runs.
     */
    val mList: MutableList<PayMannerModel> = mutableListOf()
    var payAdapter: PayAdapter = PayAdapter()
    /**
     * codeValue of the selected option, empty until the list loads; on the cash path only "1"
     * (WeChat) and "2" (Alipay) start a payment, any other value makes the button do nothing.
     */
    var payType: String = ""

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "支付"
        findViewById<RecyclerView>(R.id.recycler).layoutManager =
            LinearLayoutManager(getContext())
        findViewById<RecyclerView>(R.id.recycler).adapter = payAdapter
        // No cash part: show the points only
        if (intent.getStringExtra("money")!!.replace(".", "").all { it == '0' }){
            findViewById<TextView>(R.id.tv_price).text = intent.getStringExtra("jf")
        }else{
            findViewById<TextView>(R.id.tv_price).text =
                DeviceUtils.getString(intent.getStringExtra("jf").toString(),intent.getStringExtra("money").toString())

        }

        // The fetch is asynchronous, so the listeners are live before the list arrives and a
        // purchase tap in that gap sees an empty payType.
        GetPayModel()
        initListener()
    }

    private fun initListener() {
        findViewById<Button>(R.id.btn_purchase).clickWithTrigger {
            // No cash part: pay from the wallet with the operation password
            if(intent.getStringExtra("money")!!.replace(".", "").all { it == '0' }){
                // A stored flag_pwd of "0" sends the user to SetPayPasswordActivity instead of
                // asking for a password.
                if(StorageAppInfoUtil.getInfo("flag_pwd",getContext()!!) == "0"){
                    ToastUtil.showShort(getContext(),"请先设置操作密码")
                    val intent = Intent()
                    intent.setClass(getContext()!!,SetPayPasswordActivity::class.java)
                    startActivity(intent)
                }else{
                    // The popup collects the password; a null result is dropped and no request is
                    // made.
                    PassValitationPopwindow(getContext(),
                        findViewById<Button>(R.id.btn_purchase),object :PassValitationPopwindow.OnInputNumberCodeCallback{
                            override fun onSuccess(string: String?) {
                                string?.let {
                                    walletPayBusMall(it)
                                }
                            }
                        })}
            }else{
                if (payType == "1") {
                    busOrderPayWeiXin()
                } else if (payType == "2") {
                    busOrderPayAlipay()
                }
            }
        }

        payAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val data = mList[position]
                // Single selection: every row is cleared first, so the toggle below always ends
                // true, and tapping the already selected row keeps it selected.
                for (i in 0 until mList.size) {
                    mList[i].isOpen = false
                }
                data.isOpen = !data.isOpen
                // A null codeValue becomes the string "null", which matches no payment branch.
                payType = data.codeValue.toString()
                adapter.notifyDataSetChanged()
            }
        })

    }

    private fun GetPayModel() {
        val okParams: HttpParams? = OkClient.paramsInstance.params
        val context = getContext()
        // Without context or shared params the request is skipped silently and the list stays
        // empty.
        if (context == null || okParams == null) {
            return
        }
        OkClient.instance?.post2(
            okParams,
            "BusMall/GetBusPayModel",
            object : OkClient.EntityCallBack<NewServiceModel>(
                "GetBusPayModel",
                context, NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val serviceModel = response!!.body()
                    if (serviceModel != null && "1" == serviceModel.status) {
                        // The decrypted payload is a JSON array parsed into PayMannerModel
                        // entries.
                        var data = EncryptUtil.httpdecrypt(serviceModel.data)
                        val gson = Gson()
                        val myModel: MutableList<PayMannerModel> = gson.fromJson(
                            data,
                            Array<PayMannerModel>::class.java
                        ).toMutableList()
                        // Entries are appended, not replaced; initData calls this once, so the
                        // list is filled once.
                        mList.addAll(myModel)
                        if (mList.isNotEmpty()) {
                            // Preselects the first method so a purchase works without a tap.
                            mList[0].isOpen = true
                            payType = mList[0].codeValue.toString()
                        }
                        payAdapter.setList(mList)
                    }
                }
            }
        )
    }

    fun walletPayBusMall(pwd: String) {
        val okParams: HttpParams? = OkClient.paramsInstance.params
        // o_dh is put on the shared params object before the null check below.
        okParams?.put("o_dh",intent.getStringExtra("o_dh"))
        try {
            // The password is sent as its Md5.getMD516 digest, not as typed.
            okParams?.put("pwd", Md5.getMD516(pwd))
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        val context = getContext()
        if (context == null || okParams == null) {
            return
        }
        OkClient.instance?.post2(
            okParams,
            "BusMall/WalletPayBusMall",
            object : OkClient.EntityCallBack<NewServiceModel>(
                "WalletPayBusMall",
                context, NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val serviceModel = response!!.body()
                    if (serviceModel != null && "1" == serviceModel.status) {
                        ToastUtil.showShort(getContext(), "支付成功")
                        // Success opens the order detail for the same o_dh, posts OrderEvent so
                        // listeners can refresh, and closes this screen.
                        startActivity(Intent(getContext(), PointsOrderDetailActivity::class.java)
                            .putExtra("o_dh",intent.getStringExtra("o_dh")))
                        EventBus.getDefault().post(OrderEvent())
                        finish()
                    }
                }
            }
        )
    }

    fun busOrderPayAlipay() {
        val okParams: HttpParams? = OkClient.paramsInstance.params
        okParams?.put("o_dh",intent.getStringExtra("o_dh"))
        val context = getContext()
        if (context == null || okParams == null) {
            return
        }
        OkClient.instance?.post2(
            okParams,
            "BusMall/BusOrderPayAlipay",
            object : OkClient.EntityCallBack<NewServiceModel>(
                "BusOrderPayAlipay",
                context, NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val serviceModel = response!!.body()
                    if (serviceModel != null && "1" == serviceModel.status) {
                        val data = EncryptUtil.httpdecrypt(serviceModel.data)
                        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new
                        // thread and the result map goes back to the main thread through handler.
                        val payRunnable = Runnable {
                            val alipay = PayTask(getContext())
                            // The order string comes wrapped in quotes
                            val result: Map<String, String> = alipay.payV2(data!!.substring(1,data.length-1), true)
                            val msg = Message()
                            msg.what = SDK_PAY_FLAG
                            msg.obj = result
                            handler.sendMessage(msg) }
                        val payThread = Thread(payRunnable)
                        payThread.start()
                    }
                }
            }
        )
    }

    fun busOrderPayWeiXin() {
        val okParams: HttpParams? = OkClient.paramsInstance.params
        okParams?.put("o_dh",intent.getStringExtra("o_dh"))
        val context = getContext()
        if (context == null || okParams == null) {
            return
        }
        OkClient.instance?.post2(
            okParams,
            "BusMall/BusOrderPayWeiXin",
            object : OkClient.EntityCallBack<NewServiceModel>(
                "BusOrderPayWeiXin",
                context, NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val serviceModel = response!!.body()
                    if (serviceModel != null && "1" == serviceModel.status) {
                        // The decrypted payload is one JSON object holding the fields WeChat needs
                        // to open its payment sheet.
                        var data = EncryptUtil.httpdecrypt(serviceModel.data)
                        val gson = Gson()
                        val myModel: WeiXinModel = gson.fromJson(
                            data,
                            WeiXinModel::class.java
                        )
                        performWechatPayByOrderNumber(myModel)
                    }
                }
            }
        )
    }


    /**
     * Nested, not inner, so it holds no strong reference to the activity; the WeakReference lets a
     * finished activity be collected while a message is pending, and messages arriving after that
     * are ignored. Looper.myLooper() binds it to the thread that constructs it.
     */
    class UIHandler(val mWeakRef: WeakReference<PayPointsActivity>) : Handler(Looper.myLooper()!!) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val payActivity = mWeakRef.get()
            if (payActivity != null && msg.what == payActivity.SDK_PAY_FLAG) {
                // msg.obj is the Map<String, String> returned by payV2 in busOrderPayAlipay.
                val payResult = PayResult(msg.obj as Map<String?, String?>)
                val resultInfo = payResult.result
                val resultStatus = payResult.resultStatus
                Log.e("clx", payResult.toString())
                // Status "9000" is success, "6001" is a user cancel, and any other code is shown
                // as failure.
                if (TextUtils.equals(resultStatus, "9000")) {
                    ToastUtil.showShort(payActivity.getContext(), "支付成功")
                    payActivity.startActivity(
                        Intent(payActivity.getContext(), PointsOrderDetailActivity::class.java)
                            .putExtra("o_dh",payActivity.intent.getStringExtra("o_dh")
                            ))

                    // This Alipay success path posts PayEvent, while the wallet and WeChat paths
                    // post OrderEvent.
                    EventBus.getDefault().post(PayEvent())
                    payActivity.finish()

                } else {
                    if (TextUtils.equals(resultStatus, "6001")) {
                        ToastUtil.showShort(payActivity.getContext(), "支付取消")
                    } else {
                        ToastUtil.showShort(payActivity.getContext(), "支付失败")
                    }
                }
            }
        }
    }
    /**
     * Built while the activity is constructed, so the handler uses that thread's looper and never
     * sees the Alipay worker thread's.
     */
    private val handler = UIHandler(
        WeakReference(
            this
        )
    )

    fun performWechatPayByOrderNumber(weChatPayModel: WeiXinModel) {
        // If WechatPay.instance is null nothing starts and no callback fires; the six fields go to
        // WeChat unchanged from the server model.
        WechatPay.instance?.startWeChatPay(
            weChatPayModel.appId,
            weChatPayModel.partnerId,
            weChatPayModel.prepayId,
            weChatPayModel.nonceStr,
            weChatPayModel.timeStamp,
            weChatPayModel.paySign,
            object : PayListener {
                // Mirrors the wallet success path: detail screen for the same o_dh, OrderEvent,
                // finish.
                override fun onPaySuccess() {
                    ToastUtil.showShort(getContext(), "支付成功")
                    startActivity(Intent(getContext(), PointsOrderDetailActivity::class.java)
                        .putExtra("o_dh",intent.getStringExtra("o_dh")
                        ))
                    EventBus.getDefault().post(OrderEvent())
                    finish()
                }

                // Shows the error text exactly as WechatPay reports it.
                override fun onPayError(errorMsg: String) {
                    ToastUtil.showShort(getContext(), errorMsg)
                }

                override fun onPayCancel() {
                    ToastUtil.showShort(getContext(), "支付取消")
                }
            }
        )
    }

    override fun initLayout(): Int {
        return R.layout.activity_pay_points
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Only the back icon is handled; other ids fall through to the empty branch.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        id?.let {
            when (it) {
                R.id.iv_back -> finish()
                else -> {}
            }
        }
    }
}
