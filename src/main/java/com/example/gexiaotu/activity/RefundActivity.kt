/*
 * Runs the refund form for one order, whose id arrives as the "id" intent extra. On open it loads
 * the refund info to fill the phone and paid amount, then lets the user request an SMS code and
 * submit the amount, reason and code. A successful code request starts a Timer whose worker thread
 * sends messages to UIHandler, which counts the resend label down on the main thread. A successful
 * submit broadcasts RefundEvent and hands over to RefundFinalActivity.
 */
package com.example.gexiaotu.activity

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.RefundEvent
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.RefundModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.StringUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.example.gexiaotu.myUtils.okgo.OkClient.EntityCallBack
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_refund.*
import org.greenrobot.eventbus.EventBus
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

class RefundActivity : BaseActivity() {
    /**
     * Countdown timer; time() replaces it and onDestroy cancels it, so its background thread does
     * not keep ticking after the screen closes.
     */
    private var timer: Timer? = null
    /**
     * Built while the activity is being constructed, so Looper.myLooper() is the main looper and
     * messages from the timer thread are handled on the UI thread.
     */
    private val handler = UIHandler(WeakReference(this))
    private var tips = ""
    /**
     * Seconds left before a code can be requested again; time() resets it to 60 and UIHandler
     * counts it down.
     */
    private var time = 60
    /**
     * True while a SendCode request is in flight, so repeated taps cannot start a second request.
     */
    private var sending = false
    override fun initLayout(): Int {
        return R.layout.activity_refund
    }

    /**
     * Holds the activity only weakly, so a queued tick neither keeps a finished activity alive nor
     * touches it after it is collected.
     */
    private class UIHandler(val mWeakRef: WeakReference<RefundActivity>) : Handler(Looper.myLooper()!!) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val act: RefundActivity? = mWeakRef.get()
            if (act != null) {
                when (msg.what) {
                    1 -> {
                        // After time() sets 60, tick 0 shows 60 and each tick lowers it by one;
                        // tick 60 finds 0, stops the timer and restores the idle label about 60
                        // seconds later.
                        if (act.time == 0) {
                            //关闭定时器
                            act.timer!!.cancel()
                            //修改提示语
                            act.tv_code.text = "获取验证码"
                        } else {
                            act.tv_code.text = "" + act.time + "秒后可重发"
                            act.time--
                        }
                    }
                }
            }
        }
    }

    override fun initData() {
        tv_title.text = "退款"
        iv_back.setOnClickListener{
            finish()
        }
        // A code is sent only when the label shows the idle text, so a running countdown itself
        // blocks resending.
        tv_code.setOnClickListener {
            if (StringUtil.isEmpty(tv_phone.text.toString())) {
                ToastUtil.showShort(context, "手机号码不能为空")
            } else if (tv_code.text == "获取验证码" && !sending) {
                sendCode(tv_phone.text.toString())
            }
        }
        // Fields are checked as amount, then reason, then code, and only the first empty one is
        // reported.
        btn_add.setOnClickListener {
            if (et_refund_money.text.toString().length==0) {
                ToastUtil.showShort(context, "退款金额不能为空")
            } else if (et_refund_content.text.toString().length==0) {
                ToastUtil.showShort(context, "退款原因不能为空")
            }else if (et_code.text.toString().length==0) {
                ToastUtil.showShort(context, "验证码不能为空")
            } else{
                orderRefundApply()
            }
        }
        // Fills the phone field that the send-code button later reads.
        orderRefundInfo()
    }

    private fun sendCode(phone: String) {
        val paramsClass: OkClient.ParamsClass = OkClient.getParamsInstance()
        val params = paramsClass.params
        if (params != null) {
            params.put("phone", phone)
        }
        if (params != null) {
            params.put("p_type", "10")
        }
        val context: Activity? = getContext()
        if (context != null && params != null) {
            //post请求
            val okClient = OkClient.instance
            // Set before posting and cleared in onFinish, so it is reset whether the request
            // succeeds or not.
            sending = true
            okClient?.post(params, "LoginRegist/SendCode", object : EntityCallBack<NewServiceModel?>("SendCode", context, NewServiceModel::class.java) {
                override fun onFinish() {
                    super.onFinish()
                    sending = false
                }

                override fun onSuccess(response: Response<NewServiceModel?>?) {
                    super.onSuccess(response)
                    val model: NewServiceModel? = response!!.body()
                    if (model != null && "1" == model.status) {
                        ToastUtil.showShort(getContext(), "验证码已发送")
                        // The countdown starts only when the server status is "1"; otherwise the
                        // label stays idle and the user can retry.
                        time()
                    }
                }
            })
        }
    }

    /**
     * Loads the order's refund info; the response data is decrypted and parsed as RefundModel to
     * show the phone and the bank_pay amount.
     */
    private fun orderRefundInfo() {
        val paramsClass: OkClient.ParamsClass = OkClient.getParamsInstance()
        val params = paramsClass.params
        if (params != null) {
            params.put("order_id", intent.getStringExtra("id"))
        }
        val context: Activity? = getContext()
        if (context != null && params != null) {
            //post请求
            val okClient = OkClient.instance
            okClient?.post(params, "Order/OrderRefundInfo", object : EntityCallBack<NewServiceModel?>("OrderRefundInfo", context, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel?>?) {
                    super.onSuccess(response)
                    val model: NewServiceModel? = response!!.body()
                    if (model != null && "1" == model.status) {
                        val s: String = EncryptUtil.httpdecrypt(model.data)
                        val bean = Gson().fromJson(s, RefundModel::class.java)
                        tv_phone.text = bean.phone
                        tv_real_money.text = "￥" + bean.bank_pay
                    }
                }
            })
        }
    }

    /**
     * Submits the refund, sending the typed amount as bank_pay, the reason as retire_reason and
     * the SMS code as keyword.
     */
    private fun orderRefundApply() {
        val paramsClass: OkClient.ParamsClass = OkClient.getParamsInstance()
        val params = paramsClass.params
        if (params != null) {
            params.put("order_id", intent.getStringExtra("id"))
        }
        if (params != null) {
            params.put("bank_pay", et_refund_money.text.toString())
        }
        if (params != null) {
            params.put("retire_reason", et_refund_content.text.toString())
        }
        if (params != null) {
            params.put("keyword", et_code.text.toString())
        }
        val context: Activity? = getContext()
        if (context != null && params != null) {
            //post请求
            val okClient = OkClient.instance
            okClient?.post(params, "Order/OrderRefundApply", object : EntityCallBack<NewServiceModel?>("OrderRefundApply", context, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel?>?) {
                    super.onSuccess(response)
                    val model: NewServiceModel? = response!!.body()
                    if (model != null && "1" == model.status) {
                        // On success, the typed amount is passed on as the "money" extra and this
                        // screen finishes, so back does not return to the form.
                        ToastUtil.showShort(getContext(), "退款成功")
                        EventBus.getDefault().post(RefundEvent())
                        startActivity(Intent(getContext(), RefundFinalActivity::class.java).putExtra("money",et_refund_money.text.toString()))
                        finish()
                    }
                }
            })
        }
    }

    internal fun time() {
        // Cancels any earlier timer first, so a repeated success never leaves two timers
        // decrementing the same counter.
        timer?.cancel()
        timer = Timer()
        time = 60
        val task = object : TimerTask() {
            override fun run() {
                //需要做的事:发送消息
                timing()
            }
        }
        // Zero delay makes the first tick show the full count immediately.
        timer!!.schedule(task, 0, 1000) //1秒刷新一次
    }

    /**
     * Called on the timer thread; it only posts message 1, leaving every view change to UIHandler.
     */
    fun timing() {
        val message = Message.obtain()
        message.what = 1
        handler.sendMessage(message)
    }

    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
        EventBus.getDefault().unregister(this)
    }
}
