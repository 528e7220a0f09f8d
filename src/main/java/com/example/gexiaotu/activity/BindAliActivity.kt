/*
 * Runs the form for binding an Alipay account, with a phone verification code. It pre-fills the
 * phone field from stored info. Tapping tv_send posts to "LoginRegist/SendCodeByUid", and on
 * success starts a 60-second countdown shown on tv_send. Confirm checks three fields, then posts
 * code, name and account to "UserInfo/EditAlipay". On success it posts a BankCardEvent, which
 * makes BankCardActivity reload, and finishes. The countdown runs through time(): a Timer thread
 * calls timing(), which sends a message to UIHandler, and UIHandler updates the label and
 * decrements the shared time field on the main thread.
 */
package com.example.gexiaotu.activity

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.BankCardEvent
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.StorageAppInfoUtil
import com.example.gexiaotu.myUtils.StringUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.okgo.OkClient

import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus

class BindAliActivity : BaseActivity(),View.OnClickListener {
    override fun initLayout(): Int {
        return R.layout.activity_bind_ali
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text="绑定支付宝"
        // Shows the value stored under "u_sj". context!! throws if context is null at this point.
        findViewById<TextView>(R.id.phone_edit_text).text=StorageAppInfoUtil.getInfo("u_sj",context!!)
    }

    private fun SendCode(){
        val params = OkClient.getParamsInstance().params
        if (params != null) {
            // The request type is sent as the fixed value "6".
            params.put("p_type", "6")
        }

        context?.let {
            if (params != null) {
                OkClient.getInstance()?.post2(params, "LoginRegist/SendCodeByUid", object : OkClient.EntityCallBack<NewServiceModel>("SendCodeByUid", it, NewServiceModel::class.java) {
                    override fun onSuccess(response: com.lzy.okgo.model.Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val model = response!!.body()
                        if (model != null && "1" == model.status) {
                            ToastUtil.showShort(context,"验证码已发送")
                            // The countdown starts only after the server confirms with status "1",
                            // so a failed send leaves the button text unchanged.
                            time()
                        }
                    }
                })
            }
        }
    }

    /**
     * Field mapping: code_edit_text goes to "code", tv_id_card to "alipay_name" and
     * email_edit_text to "alipay_id".
     */
    private fun EditAlipay(){
        val params = OkClient.getParamsInstance().params
        if (params != null) {
            params.put("code", findViewById<EditText>(R.id.code_edit_text).text.toString())
        }
        if (params != null) {
            params.put("alipay_name", findViewById<EditText>(R.id.tv_id_card).text.toString())
        }
        if (params != null) {
            params.put("alipay_id", findViewById<EditText>(R.id.email_edit_text).text.toString())
        }

        context?.let {
            if (params != null) {
                OkClient.getInstance()?.post2(params, "UserInfo/EditAlipay", object : OkClient.EntityCallBack<NewServiceModel>("EditAlipay", it, NewServiceModel::class.java) {
                    override fun onSuccess(response: com.lzy.okgo.model.Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val model = response!!.body()
                        if (model != null && "1" == model.status) {
                            ToastUtil.showShort(context,"绑定成功")
                            // Subscribers such as BankCardActivity.onEvent clear their list and
                            // reload it when this event arrives.
                            EventBus.getDefault().post(BankCardEvent())
                            finish()
                        }
                    }
                })
            }
        }
    }

    /**
     * Created anew by each call to time() and cancelled either by UIHandler at zero or in
     * onDestroy.
     */
    private var timer: Timer? = null

    /**
     * Seconds left in the countdown. time() sets it and UIHandler reads and decrements it on the
     * main thread.
     */
    private var time: Int = 60

    /**
     * Created as a field initializer, so it binds to the looper of the thread constructing the
     * activity.
     */
    private val handler = UIHandler(WeakReference(this))

    internal fun time() {
        // Cancels any running countdown first, so repeated successful sends restart from 60
        // instead of running two timers at once.
        timer?.cancel()
        timer = Timer()
        time = 60
        val task = object : TimerTask() {
            override fun run() {
                timing()
            }
        }
        // No initial delay and a 1000 ms period. The first tick shows "60秒后可重发" at once; ticks
        // show 60 down to 1, and the 61st tick, at about 60 s, sees 0, stops the timer and
        // restores "发送".
        timer!!.schedule(task, 0, 1000)
    }
    /**
     * Called on the Timer's background thread. It only sends a message, because views must be
     * changed on the main thread.
     */
    fun timing() {
        val message = Message.obtain()
        message.what = 1
        handler.sendMessage(message)
    }
    @SuppressLint("HandlerLeak")
    private class UIHandler(val mWeakRef: WeakReference<BindAliActivity>) : Handler(Looper.myLooper()!!) {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val activity = mWeakRef.get()
            if (activity != null && msg.what == 1) {
                // At zero the timer is cancelled and the label reset. Otherwise the current value
                // is shown before decrementing, so the label reads 60 first and 1 last.
                if (activity.time == 0) {
                    activity.timer!!.cancel()
                    activity.findViewById<TextView>(R.id.tv_send).text = "发送"
                } else {
                    activity.findViewById<TextView>(R.id.tv_send).text = activity.time.toString() + "秒后可重发"
                    activity.time -= 1
                }
            }
        }
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.tv_title_back -> {
                finish()
            }

            R.id.tv_send -> {
                SendCode()
            }

            R.id.confirm_bt -> {
                // Checks the fields in order (name, then account, then code); only the first empty
                // one is reported, and nothing is sent.
                if (StringUtil.isEmpty(findViewById<EditText>(R.id.tv_id_card).text.toString())) {
                    ToastUtil.showShort(context, "真实姓名不能为空")
                } else if (StringUtil.isEmpty(findViewById<EditText>(R.id.email_edit_text).text.toString())) {
                    ToastUtil.showShort(context, "邮箱/手机号不能为空")
                } else if (StringUtil.isEmpty(findViewById<EditText>(R.id.code_edit_text).text.toString())) {
                    ToastUtil.showShort(context, "验证码不能为空")

                } else {
                    EditAlipay()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Stops the Timer and drops queued messages so no tick reaches the handler after the
        // activity is destroyed.
        timer?.cancel()
        handler.removeCallbacksAndMessages(null)
    }
}
