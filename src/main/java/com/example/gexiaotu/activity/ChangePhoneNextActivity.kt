/*
 * Runs the step that verifies a code before a phone number can be changed. Tapping the code label
 * calls SendCode, which posts with p_type "7" and, on status "1", starts a 60-second countdown. A
 * background Timer ticks once a second and posts a message to UIHandler. UIHandler updates the
 * label on the handler's looper and decrements the shared time field. Submitting a non-empty code
 * calls loginPhone, which opens BindPhoneActivity with type "change" on success.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.StorageAppInfoUtil
import com.example.gexiaotu.myUtils.StringUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

class ChangePhoneNextActivity : BaseActivity(), View.OnClickListener {

    /**
     * Holds the running countdown timer; it is replaced on each restart and cancelled in
     * onDestroy.
     */
    private var timer: Timer? = null
    /**
     * Seconds left in the countdown, read and decremented only by UIHandler.
     */
    private var time = 60
    /**
     * Created during construction, so it binds to the looper of the constructing thread.
     */
    private val handler = UIHandler(WeakReference(this))

    override fun initData() {
        findViewById<TextView>(R.id.tv_phone).setText(StorageAppInfoUtil.getInfo("u_sj", getContext()!!))
    }

    private fun SendCode() {
        val param = OkClient.getParamsInstance().params
        // p_type "7" is sent along with the shared parameters for this code request.
        if (param != null) param.put("p_type", "7")
        val context = getContext()
        if (context == null || param == null) return
        OkClient.getInstance()?.post2(
            param, "LoginRegist/SendCodeByUid", object :
                OkClient.EntityCallBack<NewServiceModel?>(
                    "SendCodeByUid",
                    context,
                    NewServiceModel::class.java
                ) {

                override fun onSuccess(response: Response<NewServiceModel?>?) {
                    super.onSuccess(response)
                    val body: NewServiceModel? = response!!.body()
                    if (body != null && "1" == body.status) {
                        ToastUtil.showShort(getContext(), "验证码已发送")
                        // The countdown starts only after the server confirms the send.
                        time()
                    }
                }
            })
    }

    /*校验验证码，成功后进入绑定新手机号*/
    private fun loginPhone(password: String) {
        // The entered code travels to the server under the "keyword" key.
        val param = OkClient.getParamsInstance().params
        param?.put("keyword", password)
        val context = getContext()
        if (context == null || param == null) return
        OkClient.getInstance()?.post2(
            param,
            "UserInfo/UpdatePhoneCheck",
            object : OkClient.EntityCallBack<NewServiceModel?>(
                "UpdatePhoneCheck",
                context,
                NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel?>?) {
                    super.onSuccess(response)
                    val body = response!!.body()
                    if (body != null && "1" == body.status) {  //成功
                        ToastUtil.showShort(getContext(), "验证成功")
                        val intent = Intent()
                        // The "change" type extra is passed to BindPhoneActivity.
                        intent.setClass(getContext()!!, BindPhoneActivity::class.java)
                            .putExtra("type", "change")
                        startActivity(intent)
                    }
                }
            })
    }

    fun time() {
        // Any previous timer is cancelled before a new one is created, so only one countdown ticks
        // at a time.
        timer?.cancel()
        timer = Timer()
        time = 60
        val task: TimerTask = object : TimerTask() {
            override fun run() {
                timing()
            }
        }
        // The first tick fires immediately and then every 1000 ms on the Timer's own thread, so UI
        // work is routed through the handler.
        timer!!.schedule(task, 0, 1000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops further ticks once the activity is destroyed.
        timer?.cancel()
    }

    fun timing() {
        val msg = Message.obtain()
        msg.what = 1
        handler.sendMessage(msg)
    }

    /**
     * The weak reference lets the activity be collected while messages are pending; a cleared
     * reference makes the tick a no-op.
     */
    private class UIHandler(val mWeakRef: WeakReference<ChangePhoneNextActivity>) :
        Handler(Looper.myLooper()!!) {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val activity: ChangePhoneNextActivity? = mWeakRef.get()

            if (activity != null) {
                val what = msg.what
                if (what == 1) {
                    // Traced from time = 60: the ticks at 0 s through 59 s show 60 down to 1 and
                    // leave time at 0. The tick at 60 s cancels the timer and restores the idle
                    // label.
                    if (activity.time == 0) {
                        activity.timer!!.cancel()
                        activity.findViewById<TextView>(R.id.tv_code).setText("获取验证码")
                    } else {
                        activity.findViewById<TextView>(R.id.tv_code).setText(activity.time.toString() + "秒后可重发")
                        activity.time--
                    }
                }
            }
        }
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.iv_back -> finish()
            R.id.tv_code -> {
                // A new code is requested only when the label shows the idle text, so taps during
                // the countdown are ignored.
                if (findViewById<TextView>(R.id.tv_code).text == "获取验证码") {
                    SendCode()
                }
            }
            R.id.tv_change -> {
                // Submitting with an empty field shows a toast and sends nothing.
                if (StringUtil.isEmpty(findViewById<EditText>(R.id.et_code).text.toString())) {
                    ToastUtil.show(getContext(), "请输入验证码", 1000)
                    return
                }
                loginPhone(findViewById<EditText>(R.id.et_code).text.toString())
            }
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_change_phone_next
    }

}
