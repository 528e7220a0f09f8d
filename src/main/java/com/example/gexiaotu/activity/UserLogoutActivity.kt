/*
 * Shows the account-cancellation screen: it fetches the user's logoff state and lays the screen
 * out either for requesting cancellation (state "0") or for a request under review (state "2").
 * The confirm button's current label decides what a tap does: "账号注销" sends the typed code to
 * UserLogOff, and any other label calls UserLogOffClose; both reload the state on success. The
 * code label sends a verification code only while it reads "获取验证码", then starts a 60-second
 * countdown. A Timer thread posts a message each second to a handler on the main looper, which
 * rewrites the label and cancels the timer at zero, so `timer` and `time` are shared between
 * time(), the handler and onDestroy.
 */
package com.example.gexiaotu.activity

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.NewUserInfo
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

class UserLogoutActivity : BaseActivity(), View.OnClickListener {
    /**
     * Replaced on each countdown, and cancelled by the handler at zero and again in onDestroy.
     */
    private var timer: Timer? = null
    /**
     * Seconds left on the code label. Starting from 60, the label runs from "60秒后可重发" down to
     * "1秒后可重发", and the next tick, at 0, restores "获取验证码".
     */
    private var time = 60
    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "账号注销"
        loadData()
    }

    fun loadData() {
        val params = OkClient.paramsInstance.params
        val context = context
        if (context == null || params == null) {
            return
        }
        OkClient.instance?.post2(params, "LoginRegist/GetUserInfo", object : OkClient.EntityCallBack<NewServiceModel?>("GetUserInfo", context, NewServiceModel::class.java) {
            override fun onSuccess(response: Response<NewServiceModel?>) {
                super.onSuccess(response)
                val body = response.body()
                // A null body or any status other than "1" leaves the screen as it is.
                if (body == null || "1" != body.status) {
                    return
                }
                // The data field is encrypted, so it is decrypted before being parsed into
                // NewUserInfo.
                val info = JSONObject.parseObject(
                    EncryptUtil.httpdecrypt(body.data),
                    NewUserInfo::class.java
                )
                // Any other logoff value, including null, leaves the layout as inflated.
                when (info.m_UserInfo?.logoff) {
                    "0" -> {
                        findViewById<ImageView>(R.id.iv_top)
                            .setImageResource(R.mipmap.red_error)
                        findViewById<TextView>(R.id.tv_content).text =
                            "将" + info.m_UserInfo?.u_sj + "所绑定的账号注销"
                        findViewById<LinearLayout>(R.id.ll_code).visibility = View.VISIBLE
                        // onClick compares against this exact text to choose agentLogOff, so both
                        // strings must stay equal.
                        findViewById<TextView>(R.id.btn_confirm).text = "账号注销"
                    }
                    "2" -> {
                        findViewById<ImageView>(R.id.iv_top)
                            .setImageResource(R.mipmap.org_error)
                        findViewById<TextView>(R.id.tv_content).text =
                            info.m_UserInfo?.u_sj + "所绑定的账号注销审核中"
                        findViewById<LinearLayout>(R.id.ll_code).visibility = View.GONE
                        // Because this label differs from "账号注销", a tap on the button now calls
                        // agentLogOffClose.
                        findViewById<TextView>(R.id.btn_confirm).text = "中止注销"
                    }
                }
            }
        })
    }

    private fun agentLogOff() {
        val params = OkClient.paramsInstance.params
        // The typed verification code travels as "keyword".
        params?.put("keyword", findViewById<EditText>(R.id.et_code).text.toString())
        val context = context
        if (context == null || params == null) {
            return
        }
        OkClient.instance?.post2(params, "UserInfo/UserLogOff", object : OkClient.EntityCallBack<NewServiceModel?>("UserLogOff", context, NewServiceModel::class.java) {
            override fun onSuccess(response: Response<NewServiceModel?>) {
                super.onSuccess(response)
                val body = response.body()
                if (body == null || "1" != body.status) {
                    return
                }
                ToastUtil.showShort(this@UserLogoutActivity.context, "申请成功")
                // Reloading switches the screen to whatever state the server now reports.
                loadData()
            }
        })
    }

    private fun agentLogOffClose() {
        val params = OkClient.paramsInstance.params
        val context = context
        if (context == null || params == null) {
            return
        }
        OkClient.instance?.post2(params, "UserInfo/UserLogOffClose", object : OkClient.EntityCallBack<NewServiceModel?>("UserLogOffClose", context, NewServiceModel::class.java) {
            override fun onSuccess(response: Response<NewServiceModel?>) {
                super.onSuccess(response)
                val body = response.body()
                if (body == null || "1" != body.status) {
                    return
                }
                ToastUtil.showShort(this@UserLogoutActivity.context, "取消成功")
                // After a successful withdrawal, the reload shows the state the server now
                // returns.
                loadData()
            }
        })
    }

    private fun SendCode() {
        val params = OkClient.paramsInstance.params
        params?.put("p_type", "8")
        val context = context
        if (context == null || params == null) {
            return
        }
        OkClient.instance?.post2(params, "LoginRegist/SendCodeByUid", object : OkClient.EntityCallBack<NewServiceModel?>("SendCodeByUid", context, NewServiceModel::class.java) {
            override fun onSuccess(response: Response<NewServiceModel?>) {
                super.onSuccess(response)
                var model = response.body()
                if (model == null || "1" != model.status) return
                EncryptUtil.httpdecrypt(model.data)
                ToastUtil.showShort(this@UserLogoutActivity.context, "验证码已发送")
                // The countdown starts only after the server reports the code as sent, so a failed
                // send leaves the label tappable.
                time()
            }
        })
    }

    /**
     * Holding the activity weakly means a message still in the queue does not keep a finished
     * activity reachable.
     */
    private val mainThreadHandler = UIHandler(WeakReference(this))

    /**
     * Bound to the looper of the thread that builds the activity, so handleMessage runs on the
     * main thread, where views may be touched.
     */
    private class UIHandler(val mWeakRef: WeakReference<UserLogoutActivity>) : Handler(Looper.myLooper()!!) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // If the activity has already been collected, the message is dropped.
            val mainActivity = mWeakRef.get() ?: return
            when (msg.what) {
                // `time` is checked before it is decremented, so the label shows each value from
                // 60 down to 1 before it resets.
                1 -> if (mainActivity.time == 0) {
                    mainActivity.timer!!.cancel()
                    mainActivity.findViewById<TextView>(R.id.tv_code).text = "获取验证码"
                } else {
                    mainActivity.findViewById<TextView>(R.id.tv_code).text =
                        mainActivity.time.toString() + "秒后可重发"
                    mainActivity.time--
                }
            }
        }
    }

    fun time() {
        // A new Timer is created here, and any earlier one is cancelled first: the label blocks
        // resends only once the countdown shows, so two taps before the reply both get here.
        timer?.cancel()
        timer = Timer()
        time = 60
        val timerTask: TimerTask = object : TimerTask() {
            override fun run() {
                timing()
            }
        }
        // A delay of 0 makes the first tick immediate; later ticks follow every 1000 ms on the
        // Timer's own thread, which is why timing() hands the work to the handler.
        timer!!.schedule(timerTask, 0, 1000)
    }

    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
    }

    fun timing() {
        // Message.obtain reuses a pooled message, and what = 1 is the only case the handler acts
        // on.
        mainThreadHandler.sendMessage(Message.obtain().apply {
            what = 1
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> finish()
            R.id.tv_code -> {
                // The label also acts as a lock: while the countdown text shows, taps send
                // nothing.
                if (findViewById<TextView>(R.id.tv_code).text == "获取验证码") {
                    SendCode()
                }
            }
            R.id.btn_confirm -> {
                if (findViewById<TextView>(R.id.btn_confirm).text == "账号注销") {
                    // Locally, only an empty code is rejected.
                    if (findViewById<EditText>(R.id.et_code).text.isEmpty()) {
                        ToastUtil.showShort(context, "验证码不能为空")
                    } else {
                        agentLogOff()
                    }
                } else {
                    // Any other label, such as "中止注销", withdraws the pending cancellation.
                    agentLogOffClose()
                }
            }
        }
    }

    override fun initLayout(): Int = R.layout.activity_logout
}
