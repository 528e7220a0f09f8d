/*
 * Validates a name, phone, shop name and SMS code, then registers a shop through the
 * Shop/RegisterFace endpoint and opens UserAddShopActivity with the returned shop id. The
 * send-code button asks the server for a code only while its label shows the idle text. After a
 * successful send, a Timer ticks once a second and posts to a main-thread Handler, which counts
 * down in that label and restores the idle text at zero. The timer, the countdown field and the
 * handler are shared state, and onDestroy cancels the timer and drops any queued ticks.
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
import com.example.gexiaotu.model.ShopIdDataModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.StringUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.clickWithTrigger
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import org.greenrobot.eventbus.EventBus
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

class FaceRegisterAddActivity : BaseActivity(), View.OnClickListener {
    private var timer: Timer? = null
    /**
     * Seconds left in the resend countdown. time() resets it to 60, and UIHandler reads and
     * decrements it on the handler's looper thread.
     */
    private var time = 60

    /**
     * Holds the activity only weakly, so queued tick messages do not keep a closed screen alive.
     * It is created during construction, so it binds to the looper of the constructing thread.
     */
    private val handler: UIHandler = UIHandler(WeakReference(this))

    override fun initData() {
        val tv_title = findViewById<TextView>(R.id.tv_title)
        tv_title.text = "开通账户"
        // Checks the fields in order and stops with a toast at the first empty one. The
        // registration is sent only when all four are filled. The et_bank_no field carries the
        // shop name, as its toast shows.
        findViewById<TextView>(R.id.upload_tv).clickWithTrigger {
            if (StringUtil.isEmpty(findViewById<EditText>(R.id.et_user_name).text.toString())) {
                ToastUtil.showShort(context, "姓名不能为空")
                return@clickWithTrigger
            }
            if (StringUtil.isEmpty(findViewById<EditText>(R.id.phone_edit_text).text.toString())) {
                ToastUtil.showShort(context, "手机号不能为空")
                return@clickWithTrigger
            }
            if (StringUtil.isEmpty(findViewById<EditText>(R.id.et_bank_no).text.toString())) {
                ToastUtil.showShort(context, "店铺名称不能为空")
                return@clickWithTrigger
            }
            if (StringUtil.isEmpty(findViewById<EditText>(R.id.code_edit_tv).text.toString())) {
                ToastUtil.showShort(context, "验证码不能为空")
                return@clickWithTrigger
            }
            addBankCard(findViewById<EditText>(R.id.code_edit_tv).text.toString())
        }

    }

    override fun initLayout(): Int {
        return R.layout.activity_face_register
    }

    /**
     * Requests an SMS code for the entered phone. The countdown starts only when the response
     * status is "1", so a failed send leaves the button usable at once.
     */
    private fun SendCode() {
        val params = OkClient.paramsInstance.params
        params?.put("p_type", "1")
        params?.put("phone", findViewById<EditText>(R.id.phone_edit_text).text.toString())
        if (context == null || params == null) return
        OkClient.instance?.post(params,
            "LoginRegist/SendCode",
            object : OkClient.EntityCallBack<NewServiceModel>(
                "SendCode",
                context,
                NewServiceModel::class.java
            ) {

                override fun onSuccess(response: Response<NewServiceModel>) {
                    super.onSuccess(response)
                    val model = response.body()
                    if (model != null) {
                        if ("1" == model.status) {
                            ToastUtil.showShort(this@FaceRegisterAddActivity.context, "验证码已发送")
                            time()
                        }
                    }
                }
            })
    }

    /**
     * Posts the name, code, phone and shop name. On status "1" it decrypts the data payload,
     * parses it as ShopIdDataModel and forwards shop_id before closing this screen. Any other
     * status gets no handling here beyond what the base callback does.
     */
    private fun addBankCard(code: String) {
        val params = OkClient.paramsInstance.params
        params?.put("name", findViewById<EditText>(R.id.et_user_name).text.toString())
        params?.put("keyword", code)
        params?.put("phone", findViewById<EditText>(R.id.phone_edit_text).text.toString())
        params?.put("shop_name", findViewById<EditText>(R.id.et_bank_no).text.toString())
        if (context == null || params == null) return
        OkClient.instance?.post2(params,
            "Shop/RegisterFace",
            object : OkClient.EntityCallBack<NewServiceModel>(
                "RegisterFace",
                context,
                NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel>) {
                    super.onSuccess(response)
                    val model = response.body()
                    if (model != null) {
                        if ("1" == model.status) {
                            var decrypt = EncryptUtil.httpdecrypt(model.data)
                            var jsonData =
                                Gson().fromJson(decrypt, ShopIdDataModel::class.java)
                            ToastUtil.showShort(this@FaceRegisterAddActivity.context, "添加成功")
                            startActivity(
                                Intent(this@FaceRegisterAddActivity.context, UserAddShopActivity::class.java)
                                    .putExtra("shop_id", jsonData.shop_id)
                            )
                            finish()
                        }
                    }
                }
            })

    }

    fun time() {
        // Cancelling the previous timer keeps a second successful send from running two timers
        // that would decrement twice per second.
        timer?.cancel()
        timer = Timer()
        time = 60
        val task: TimerTask = object : TimerTask() {
            override fun run() {
                timing()
            }
        }
        // A zero delay makes the first tick land immediately, so the label switches to "60秒后可重发"
        // right after the send succeeds.
        timer!!.schedule(task, 0, (1000).toLong())
    }

    fun timing() {
        // TimerTask.run executes on the Timer's background thread. The message moves the label
        // update onto the handler's looper, where views may be touched.
        val message = Message.obtain()
        message.what = 1
        handler.sendMessage(message)
    }

    private class UIHandler(mWeakRef: WeakReference<FaceRegisterAddActivity>) :
        Handler(Looper.myLooper()!!) {
        val mWeakRef: WeakReference<FaceRegisterAddActivity>

        init {
            this.mWeakRef = mWeakRef
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val activity = mWeakRef.get()
            if (activity != null) {
                if (msg.what == 1) {
                    // Worked count: the ticks show 60 down to 1, and the next tick finds 0, so the
                    // label changes 61 times over about 60 seconds. Restoring exactly "获取验证码"
                    // matters because onClick compares against that text.
                    if (activity.time == 0) {
                        activity.timer!!.cancel()
                        activity.findViewById<TextView>(R.id.tv_send).text = "获取验证码"
                    } else {
                        activity.findViewById<TextView>(R.id.tv_send).text =
                            activity.time.toString() + "秒后可重发"
                        activity.time--
                    }
                }
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
        // Clears ticks already queued before the timer was cancelled, so none reach the activity
        // after it is destroyed.
        handler.removeCallbacksAndMessages(null)
        EventBus.getDefault().unregister(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back_btn -> {
                finish()
            }
            R.id.tv_send -> {
                if (StringUtil.isEmpty(findViewById<EditText>(R.id.phone_edit_text).text.toString())) {
                    ToastUtil.showShort(context, "银行预留手机号不能为空")
                    return
                }
                // The label acts as the lock. While the countdown text is shown the comparison
                // fails, so repeated taps send nothing.
                if (findViewById<TextView>(R.id.tv_send).text == "获取验证码") {
                    SendCode()
                }
            }
        }
    }
}
