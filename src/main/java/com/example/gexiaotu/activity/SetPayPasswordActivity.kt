/*
 * Lets the user set an operation (pay) password after confirming a verification code sent to the
 * phone number stored under "u_sj". Tapping the send label calls SendCode, and its success starts
 * time(). A java.util.Timer then fires every second on its own thread, timing() posts a message,
 * and UIHandler updates the label on the looper it was built on, counting 60 down to 0 before
 * restoring the send text. Tapping save checks the three fields and calls UpdatePwdPay, which on
 * success records "flag_pwd" and closes the screen. onDestroy stops the timer and drops pending
 * messages.
 */
package com.example.gexiaotu.activity

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.Md5
import com.example.gexiaotu.myUtils.StorageAppInfoUtil
import com.example.gexiaotu.myUtils.StringUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response
import java.lang.ref.WeakReference
import java.security.NoSuchAlgorithmException
import java.util.Timer
import java.util.TimerTask

class SetPayPasswordActivity : BaseActivity(), View.OnClickListener {
    private var timer: Timer? = null
    /**
     * Seconds left in the resend countdown. time() resets it to 60 and UIHandler decrements it on
     * each tick.
     */
    private var time = 60
    /**
     * Created while the activity is constructed, so it binds to the looper of the thread building
     * it. The weak reference lets the activity be collected while ticks are still queued.
     */
    private val handler = UIHandler(WeakReference(this))
    override fun initLayout(): Int = R.layout.activity_set_pay_pwd
    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "修改操作密码"
        findViewById<TextView>(R.id.phone_edit_text).text = StorageAppInfoUtil.getInfo("u_sj",getContext()!!)


    }
    private class UIHandler(//持有弱引用Activity,GC回收时会被回收掉.
            val mWeakRef: WeakReference<SetPayPasswordActivity>) : Handler(Looper.myLooper()!!) {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // This is null once the activity has been collected, and the message is then dropped.
            val activity = mWeakRef.get()
            if (activity != null) {
                if (msg.what == 1) {
                    // Ticks at 0 s through 59 s show 60 down to 1. The tick at 60 s finds time at
                    // 0, stops the timer and restores the send label, which makes sending possible
                    // again in onClick.
                    if (activity.time == 0) {
                        activity.timer!!.cancel()
                        activity.findViewById<TextView>(R.id.tv_send).text="发送"
                    } else {
                        activity.findViewById<TextView>(R.id.tv_send).text=activity.time.toString()+"秒后可重发"
                        activity.time = activity.time - 1
                    }
                }
            }
        }
    }
    private fun SendCode(){

        val instance = OkClient.paramsInstance
        val params = instance.params
        params?.put("p_type","4")

        val context = context
        if (context!=null&&params!=null){
            val okClient = OkClient.instance
            if (okClient!=null){
                okClient.post2(params,"LoginRegist/SendCodeByUid",object : OkClient.EntityCallBack<NewServiceModel>("SendCodeByUid",context,NewServiceModel::class.java){
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val body = response!!.body()
                        // Only a status of "1" counts as success. Any other status, or an empty
                        // body, leaves the label unchanged, so the user can tap send again.
                        if (body!=null&& "1" == body.status){
                            val data = body.data
                            EncryptUtil.httpdecrypt(data)
                            ToastUtil.showShort(this@SetPayPasswordActivity.getContext(),"验证码已发送")
                            // The countdown starts here, so it runs only after the server has
                            // accepted the request.
                            time()
                        }
                    }
                })
            }
        }

    }
    private fun UpdatePwdPay(code:String,password:String){
        val instance = OkClient.paramsInstance
        val params = instance.params
        try {
            // The password goes out as the Md5.getMD516 result, not as the text typed.
            params?.put("pwd_new", Md5.getMD516(password))
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        // The code is sent exactly as typed, under "keyword".
        params?.put("keyword",code)

        val context = context
        if (context!=null&&params!=null){
            val okClient = OkClient.instance
            if (okClient!=null){
                okClient.post2(params,"LoginRegist/UpdatePwdPay",object : OkClient.EntityCallBack<NewServiceModel>("UpdatePwdPay",context,NewServiceModel::class.java){
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val body = response!!.body()
                        if (body!=null&& "1" == body.status){
                            // Records locally that an operation password now exists, before the
                            // screen closes.
                            StorageAppInfoUtil.putInfo(this@SetPayPasswordActivity.getContext(),"flag_pwd","1")
                            ToastUtil.showShort(this@SetPayPasswordActivity.getContext(),"设置成功")
                            finish()
                        }
                    }
                })
            }
        }

    }

    internal fun time() {
        // The previous timer is cancelled first so that two timers never decrement time together,
        // which would make the countdown run twice as fast.
        timer?.cancel()
        timer = Timer()
        time = 60
        val task1 = object : TimerTask() {
            override fun run() {
                timing()
            }
        }
        // With zero delay the first tick, showing 60, comes at once. The task runs on the Timer's
        // own thread, so it only posts a message and never touches views.
        timer!!.schedule(task1, 0, 1000)
    }

    fun timing() {
        // Message.obtain takes a message from the pool. A what of 1 is the only code UIHandler
        // acts on.
        val message = Message.obtain()
        message.what = 1
        handler.sendMessage(message)
    }

    override fun onDestroy() {
        // Stops further ticks and removes messages already queued, so none are handled after
        // destroy.
        timer?.cancel()
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.tv_back->{
                finish()
            }
            R.id.tv_send->{
                val string = findViewById<TextView>(R.id.tv_send).text
                // While the label shows the seconds text, this comparison fails, so repeated taps
                // send nothing until the label returns.
                if (string=="发送"){
                    SendCode()
                }

            }
            R.id.save_tv->{
                // The checks run in order and stop at the first failure, so only one toast
                // appears: code, then password, then repeat, then match.
                if (StringUtil.isEmpty(findViewById<EditText>(R.id.code_edit_tv).text.toString())){
                    ToastUtil.showShort(getContext(),"验证码不能为空")
                    return
                }
                if (StringUtil.isEmpty(findViewById<EditText>(R.id.pwd_edit_tv).text.toString())){
                    ToastUtil.showShort(getContext(),"操作密码不能为空")
                    return
                }
                if (StringUtil.isEmpty(findViewById<EditText>(R.id.pwd_edit_tv1).text.toString())){
                    ToastUtil.showShort(getContext(),"重复密码不能为空")
                    return
                }
                // The two strings are compared exactly, with no trimming, so a trailing space
                // makes them differ.
                if (findViewById<EditText>(R.id.pwd_edit_tv1).text.toString()!=findViewById<EditText>(R.id.pwd_edit_tv).text.toString()){
                    ToastUtil.showShort(getContext(),"两次输入的密码不一致")
                    return
                }
                UpdatePwdPay(findViewById<EditText>(R.id.code_edit_tv).text.toString(),findViewById<EditText>(R.id.pwd_edit_tv).text.toString())

            }
        }
    }
}
