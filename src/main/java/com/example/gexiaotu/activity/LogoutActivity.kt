/*
 * Drives an account-cancellation screen: on start it fetches the user's info, decrypts it and sets
 * the icon, text, code row and button label from the logoff state. The button's current label then
 * picks the action. One action posts a cancellation request with the typed verification code, and
 * the other aborts a pending one; either success reloads the info. Tapping the code link while
 * idle asks the server to send a code, then starts a one-second timer. Its ticks are passed
 * through a handler to the main thread, which counts the label down from 60 and then restores it.
 */
package com.example.gexiaotu.activity

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.EditText
import com.alibaba.fastjson.JSONObject
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.UserInfo
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_logout.*
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

/**
 * Handles clicks for the back button, the code link and the confirm button, dispatching on view
 * id.
 */
class LogoutActivity : BaseActivity(), View.OnClickListener {

    override fun initLayout(): Int {
        return R.layout.activity_logout
    }
    /**
     * Stays null until a code send succeeds; time() replaces it on each send so only one timer
     * ticks.
     */
    private var timer: Timer? = null
    /**
     * Seconds left in the countdown; reset to 60 by time() and decremented only inside the handler
     * on the looper thread.
     */
    private var time = 60
    /**
     * Holds the activity weakly so queued tick messages do not keep a finished activity reachable;
     * built during construction, so it binds to the constructing thread's looper.
     */
    private val handler = UIHandler(WeakReference(this))

    /**
     * Looper.myLooper()!! throws if constructed on a thread that has no looper.
     */
    private class UIHandler internal constructor(val mWeakRef: WeakReference<LogoutActivity>) :
        Handler(Looper.myLooper()!!) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            var mActivity = mWeakRef.get()
            if (mActivity != null) {
                if (msg.what == 1) {
                    // With time reset to 60, the first tick (delay 0) shows 60 and leaves 59. The
                    // sixtieth shows 1 and leaves 0, and the sixty-first cancels the timer and
                    // restores the idle label that onClick checks before resending.
                    if (mActivity.time == 0) {
                        mActivity.timer!!.cancel()
                        mActivity.tv_code.text = "获取验证码"
                    } else {
                        mActivity.tv_code.text = "${mActivity.time.toString()}秒后可重发"
                        mActivity.time--
                    }
                }
            }
        }
    }


    override fun initData() {
        tv_title.text = "账号注销"
        loadData()
    }
    /**
     * Posts the user-info request; the views change only when status is "1" and logoff is "0"
     * (request form with code row) or "2" (under review, abort button). Any other value, including
     * null, leaves the screen as it was.
     */
    fun loadData() {
        val params = OkClient.paramsInstance.params
        val context = context
        if (context != null && params != null) {
            val client = OkClient.instance
            if (client == null) {
                // 处理okClient为null的情况
                return
            }
            val newsCallback: OkClient.EntityCallBack<NewServiceModel> =
                object : OkClient.EntityCallBack<NewServiceModel>(
                    "GetUserInfo",
                    context,
                    NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        // Throws if the callback is given a null response.
                        val newServiceModel = response!!.body()
                        if (newServiceModel != null && "1" == newServiceModel.status) {
                            // The payload arrives encrypted; it is decrypted before being parsed
                            // as JSON into UserInfo.
                            val data = EncryptUtil.httpdecrypt(newServiceModel.data)
                            val userInfo = JSONObject.parseObject(data, UserInfo::class.java)
                            when (userInfo.m_UserInfo?.logoff) {
                                "0" -> {
                                    iv_top.setImageResource(R.mipmap.red_error)
                                    tv_content.text = "将${userInfo.m_UserInfo?.telephone}所绑定的账号注销"
                                    ll_code.visibility = View.VISIBLE
                                    btn_confirm.text = "账号注销"
                                }
                                "2" -> {
                                    iv_top.setImageResource(R.mipmap.org_error)
                                    tv_content.text = "${userInfo.m_UserInfo?.telephone}所绑定的账号注销审核中"
                                    ll_code.visibility = View.GONE
                                    btn_confirm.text = "中止注销"
                                }
                            }
                        }
                    }
                }
            client.post(
                params,
                "Agent/GetUserInfo", newsCallback
            )
        }
    }

    /**
     * Adds the text of the code field under "keyword" to the shared request params, then posts the
     * cancellation request.
     */
    private fun agentLogOff() {

        val params = OkClient.paramsInstance.params

        if (params != null) {
            val keyword = findViewById<View>(R.id.et_code) as EditText
            params.put("keyword", keyword.text.toString())
        }
        val context = context
        if (context != null && params != null) {
            val client = OkClient.instance
            if (client == null) {
                // 处理okClient为null的情况
                return
            }
            val newsCallback: OkClient.EntityCallBack<NewServiceModel> =
                object : OkClient.EntityCallBack<NewServiceModel>(
                    "AgentLogOff",
                    context,
                    NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val newServiceModel = response!!.body()
                        if (newServiceModel != null && "1" == newServiceModel.status) {
                            ToastUtil.showShort(getContext(), "申请成功")
                            // Re-reads user info so the screen reflects the state the server now
                            // reports.
                            loadData()
                        }
                    }
                }
            client.post(
                params,
                "Agent/AgentLogOff", newsCallback
            )
        }
    }

    /**
     * Posts the request that aborts a pending cancellation, with no extra params added.
     */
    private fun agentLogOffClose() {

        val params = OkClient.paramsInstance.params
        val context = context
        if (context != null && params != null) {
            val client = OkClient.instance
            if (client == null) {
                // 处理okClient为null的情况
                return
            }
            val newsCallback: OkClient.EntityCallBack<NewServiceModel> =
                object : OkClient.EntityCallBack<NewServiceModel>(
                    "AgentLogOffClose",
                    context,
                    NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val newServiceModel = response!!.body()
                        if (newServiceModel != null && "1" == newServiceModel.status) {
                            ToastUtil.showShort(getContext(), "取消成功")
                            // Reloading switches the screen back according to the logoff value
                            // returned.
                            loadData()
                        }
                    }
                }
            client.post(
                params,
                "Agent/AgentLogOffClose", newsCallback
            )
        }
    }

    /**
     * Requests a verification code, tagging the params with p_type "8".
     */
    private fun SendCode() {

        val params = OkClient.paramsInstance.params
        if (params != null) {
            params.put("p_type", "8")
        }
        val context = context
        if (context != null && params != null) {
            val client = OkClient.instance
            if (client == null) {
                // 处理okClient为null的情况
                return
            }
            val newsCallback: OkClient.EntityCallBack<NewServiceModel> =
                object : OkClient.EntityCallBack<NewServiceModel>(
                    "SendCodeByUid",
                    context,
                    NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val newServiceModel = response!!.body()
                        if (newServiceModel != null && "1" == newServiceModel.status) {
                            EncryptUtil.httpdecrypt(newServiceModel.data)
                            ToastUtil.showShort(getContext(), "验证码已发送")
                            // The countdown starts only after a successful send, so a failed
                            // request leaves the link idle and tappable again.
                            time()
                        }
                    }
                }
            client.post(
                params,
                "LoginRegist/SendCodeByUid", newsCallback
            )
        }
    }

    /**
     * Cancels any earlier timer before creating a new one so two countdowns never decrement the
     * same counter; ticks start immediately and repeat every 1000 ms.
     */
    fun time() {
        timer?.cancel()
        timer = Timer()
        time = 60
        val task1: TimerTask = object : TimerTask() {
            override fun run() {
                // TimerTask runs on the timer's background thread, so it must not touch views
                // directly.
                timing()
            }
        }
        timer!!.schedule(task1, 0, 1000)
    }

    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
    }

    /**
     * Posts message what=1 so the label update runs on the handler's looper thread, where views
     * may be changed.
     */
    fun timing() {
        val msg = Message.obtain()
        msg.what = 1
        handler.sendMessage(msg)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btn_back -> finish()
            // Comparing against the idle label ignores taps while the countdown text is shown.
            R.id.tv_code -> if(tv_code.text == "获取验证码"){
                SendCode()
            }
            // The label set by loadData selects the action: "账号注销" submits a request, while any
            // other label aborts a pending one.
            R.id.btn_confirm -> if(btn_confirm.text == "账号注销"){
                val et_code = findViewById<View>(R.id.et_code) as EditText
                val code = et_code.text
                // The code is checked for emptiness only here; agentLogOff itself sends whatever
                // the field holds.
                if (code.length == 0) {
                    ToastUtil.showShort(getContext(), "验证码不能为空")
                } else {
                    agentLogOff()
                }
            }else{
                agentLogOffClose()
            }
        }
    }

}
