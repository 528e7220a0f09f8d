/*
 * Runs a password-reset screen: the user requests an SMS verification code, then submits phone,
 * code and new password. The "type" intent extra decides whether requests go through
 * OkClient.post2 (when it equals "user") or OkClient.post. A successful code request starts a
 * 60-second countdown. A background Timer ticks once per second and posts messages to UIHandler,
 * which updates tv_code on the thread that built the activity. The label text doubles as the
 * countdown state: a new code can only be requested once the label reads "获取验证码" again.
 */
package com.example.gexiaotu.activity

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.Md5
import com.example.gexiaotu.myUtils.StringUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.clickWithTrigger
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_forget_password.*
import java.lang.ref.WeakReference
import java.security.NoSuchAlgorithmException
import java.util.Timer
import java.util.TimerTask

class ForgetPasswordActivity : BaseActivity(), View.OnClickListener {

    override fun initLayout(): Int {
        return R.layout.activity_forget_password
    }

    override fun initData() {


        iv_back.setOnClickListener {
            finish()
        }

        // The label comparison below keeps a code from being requested while the countdown is
        // showing, because only the idle text lets the request go out.
        tv_code.clickWithTrigger {
            if (StringUtil.isEmpty(et_phone.text.toString())) {
                ToastUtil.showShort(context, "帐号不能为空")
                return@clickWithTrigger
            }
            if (tv_code.text == "获取验证码") {
                // Any value other than "user", including a missing extra, takes the post route.
                if (intent.getStringExtra("type") == "user") {
                    userSendCode(et_phone.text.toString())
                } else {
                    sendCode(et_phone.text.toString())
                }
            }
        }
    }

    //发送验证码
    private fun sendCode(phone: String) {
        // If either params or context is null, nothing is sent and no countdown starts.
        val params = OkClient.paramsInstance.params
        params?.put("p_type", "3")
        params?.put("phone", phone)
        if (context != null && params != null)
            OkClient.instance?.post(
                params,
                "LoginRegist/SendCode",
                object : OkClient.EntityCallBack<NewServiceModel>(
                    "SendCode",
                    context,
                    NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        // Only status "1" starts the countdown; any other status leaves the label
                        // on its idle text, so the user can request again immediately.
                        if (response!!.body()?.status == "1") {
                            ToastUtil.showShort(context, "验证码已发送")
                            time()
                        }
                    }
                }
            )
    }

    //发送验证码
    private fun userSendCode(phone: String) {
        // Same request as sendCode, sent through post2 instead of post.
        val params = OkClient.paramsInstance.params
        params?.put("p_type", "3")
        params?.put("phone", phone)
        if (context != null && params != null)
            OkClient.instance?.post2(
                params,
                "LoginRegist/SendCode",
                object : OkClient.EntityCallBack<NewServiceModel>(
                    "SendCode",
                    context,
                    NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        if (response!!.body()?.status == "1") {
                            ToastUtil.showShort(context, "验证码已发送")
                            time()
                        }
                    }
                }
            )
    }

    /**
     * Sends the reset through post; on status "1" it closes the screen. Fields are added in the
     * order they are put onto the shared params object.
     */
    private fun updatePwdPay(phone: String, code: String, password: String) {
        val params = OkClient.paramsInstance.params
        try {
            // The password is sent only as its Md5.getMD516 hash, never as plain text.
            params?.put("pwd_new", Md5.getMD516(password))
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        params?.put("keyword", code)
        params?.put("phone", phone)
        if (context != null && params != null)
            OkClient.instance?.post(
                params,
                "LoginRegist/ForgetPwdLogin",
                object : OkClient.EntityCallBack<NewServiceModel>(
                    "ForgetPwdLogin",
                    context,
                    NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        if (response!!.body()?.status == "1") {
                            ToastUtil.showShort(context, "设置成功")
                            finish()
                        }
                    }
                }
            )
    }

    /**
     * Mirror of updatePwdPay for the "user" type, sent through post2.
     */
    private fun userUpdatePwdPay(phone: String, code: String, password: String) {
        val params = OkClient.paramsInstance.params
        try {
            params?.put("pwd_new", Md5.getMD516(password))
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        params?.put("keyword", code)
        params?.put("phone", phone)
        if (context != null && params != null)
            OkClient.instance?.post2(
                params,
                "LoginRegist/ForgetPwdLogin",
                object : OkClient.EntityCallBack<NewServiceModel>(
                    "ForgetPwdLogin",
                    context,
                    NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        if (response!!.body()?.status == "1") {
                            ToastUtil.showShort(context, "设置成功")
                            finish()
                        }
                    }
                }
            )
    }

    /**
     * Timer, time and handler are shared by time(), timing(), onDestroy and UIHandler; time holds
     * the seconds still to show.
     */
    private var timer: Timer? = null
    private var time = 60
    /**
     * The handler holds only a weak reference, so a pending message does not keep a finished
     * activity from being collected.
     */
    private val handler = UIHandler(WeakReference(this@ForgetPasswordActivity))
    fun time() {
        // Cancelling first means a second successful send restarts the count at 60 instead of
        // running two timers at once.
        timer?.cancel()
        timer = Timer()
        time = 60
        val task = object : TimerTask() {
            override fun run() {
                timing()
            }
        }
        // A zero delay shows the first label at once. Ticks show 60 down to 1, then the tick that
        // sees 0 restores the label, so there are 61 ticks about a second apart.
        timer!!.schedule(task, 0, 1000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the timer thread so it does not keep posting messages after the screen is gone.
        timer?.cancel()
    }

    /**
     * Runs on the Timer's own thread, so it only posts a message and leaves the view change to the
     * handler.
     */
    fun timing() {
        val message = Message.obtain()
        message.what = 1
        handler.sendMessage(message)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The three fields are checked in order, and only the first empty one is reported.
            R.id.save_tv -> {
                if (StringUtil.isEmpty(et_phone.text.toString())) {
                    ToastUtil.showShort(context, "账号不能为空")
                    return
                }

                if (StringUtil.isEmpty(et_code.text.toString())) {
                    ToastUtil.showShort(context, "验证码不能为空")
                    return
                }

                if (StringUtil.isEmpty(et_password.text.toString())) {
                    ToastUtil.showShort(context, "密码不能为空")
                    return
                }

                // Uses the same "type" routing as the code request, so both calls go through the
                // same client method.
                if (intent.getStringExtra("type") == "user") {
                    userUpdatePwdPay(
                        et_phone.text.toString(),
                        et_code.text.toString(),
                        et_password.text.toString()
                    )
                } else {
                    updatePwdPay(
                        et_phone.text.toString(),
                        et_code.text.toString(),
                        et_password.text.toString()
                    )
                }
            }

            R.id.iv_back -> {
                finish()
            }
        }
    }

    private class UIHandler(val mWeakRef: WeakReference<ForgetPasswordActivity>) :
        Handler(Looper.myLooper()!!) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val activity = mWeakRef.get()
            // A null reference means the activity was collected, so the tick is dropped.
            if (activity != null) {

                if (msg.what == 1) {

                    // Example: after the tick that shows "1秒后可重发", time is 0. The next tick
                    // cancels the timer and restores the label, which allows another send.
                    if (activity.time == 0) {
                        activity.timer!!.cancel()
                        activity.tv_code.text = "获取验证码"
                    } else {
                        activity.tv_code.text = "${activity.time}秒后可重发"
                        activity.time = activity.time - 1
                    }

                }
            }
        }
    }
}
