/*
 * Handles binding or changing a phone number by SMS code. The send-code button posts the phone to
 * the server and, when the status is "1", starts a 60-second countdown. The submit button
 * validates both fields. It then either changes the phone and forces a fresh login, or binds the
 * phone, stores the decrypted user data and opens the home screen. The countdown runs on a Timer
 * thread that posts messages to a main-thread Handler, which alone touches the views and the
 * shared time counter.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.NewUserInfo
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.StorageAppInfoUtil
import com.example.gexiaotu.myUtils.StringUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.ViewUtils
import com.example.gexiaotu.myUtils.clickWithTrigger
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_bind_phone.*
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

class BindPhoneActivity : BaseActivity(), View.OnClickListener {

    /**
     * Holds the single active countdown. time() replaces it, and it is cancelled when the count
     * reaches zero or the activity is destroyed.
     */
    private var timer: Timer? = null
    /**
     * Seconds left in the countdown. It is written by time() and read and decremented only by
     * UIHandler.
     */
    private var time = 60
    /**
     * Built during construction, so it binds to the looper of the thread creating the activity.
     */
    private val handler = UIHandler(WeakReference(this@BindPhoneActivity))

    override fun initLayout(): Int {
        return R.layout.activity_bind_phone
    }

    override fun initData() {

        // Checks are ordered: empty phone, then empty code, then the "type" extra chooses the
        // request. Any value other than "change", including a missing extra, binds.
        tv_login.clickWithTrigger {
            if (StringUtil.isEmpty(et_phone.text.toString())) {
                ToastUtil.showShort(context, "账号不能为空")
            } else if (StringUtil.isEmpty(et_code.text.toString())) {
                ToastUtil.show(context, "请输入验证码", 1000)
            } else if (intent.getStringExtra("type") == "change") {
                loginPhone(et_phone.text.toString(), et_code.text.toString())
            } else {
                bindPhone(et_phone.text.toString(), et_code.text.toString())
            }
        }
        tv_code.clickWithTrigger {
            if (StringUtil.isEmpty(et_phone.text.toString())) {
                ToastUtil.showShort(context, "手机号码不能为空")
            } else if (tv_code.text == "获取验证码") {
                SendCode(et_phone.text.toString())
            }
        }
    }

    private fun SendCode(phone: String) {
        var params = OkClient.paramsInstance.params
        params?.put("phone", phone)
        params?.put("p_type", "7")
        val handler = context ?: return
        val p = params ?: return
        val client = OkClient.instance ?: return

        client.post2(p, "LoginRegist/SendCode", object :
            OkClient.EntityCallBack<NewServiceModel>("SendCode", handler, NewServiceModel::class.java) {
            override fun onSuccess(response: Response<NewServiceModel>?) {
                super.onSuccess(response)
                var model = response!!.body() ?: return
                // Only status "1" counts as success. Other statuses fall through silently here.
                if ("1" == model.status) {
                    ToastUtil.showShort(context, "验证码已发送")
                    // The countdown starts only after the server confirms the code was sent.
                    time()
                }
            }
        })
    }


    private fun loginPhone(phone: String, password: String) {
        var params = OkClient.paramsInstance.params
        params?.put("phone", phone)
        params?.put("keyword", password)
        val handler = context ?: return
        val p = params ?: return
        OkClient.instance?.post2(p, "UserInfo/UpdatePhone", object :
            OkClient.EntityCallBack<NewServiceModel>("UpdatePhone", handler, NewServiceModel::class.java) {
            override fun onSuccess(response: Response<NewServiceModel>?) {
                super.onSuccess(response)
                var model = response!!.body() ?: return
                if ("1" == model.status) {
                    ToastUtil.showShort(context, "绑定成功,请重新登录")
                    // Stored keys are cleared before relaunching, so the login screen starts
                    // without the old session.
                    StorageAppInfoUtil.clearKey(context!!)
                    var intent = Intent(context, LoginActivity::class.java)
                    // NEW_TASK with CLEAR_TASK removes every existing activity, so back cannot
                    // return to this screen.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                }
            }
        })
    }

    private fun bindPhone(phone: String, password: String) {
        var params = OkClient.paramsInstance.params
        params?.put("phone", phone)
        params?.put("keyword", password)
        val handler = context ?: return
        val p = params ?: return
        val client = OkClient.instance ?: return

        client.post2(p, "UserInfo/BindPhone", object :
            OkClient.EntityCallBack<NewServiceModel>("BindPhone", handler, NewServiceModel::class.java) {
            override fun onSuccess(response: Response<NewServiceModel>?) {
                super.onSuccess(response)
                var model = response!!.body() ?: return
                if ("1" == model.status) {
                    ToastUtil.showShort(context, "绑定成功")
                    // The payload in data is decrypted before Gson parsing. A missing m_UserInfo
                    // throws at the !! below.
                    var json = EncryptUtil.httpdecrypt(model.data)
                    var userInfo: NewUserInfo = Gson().fromJson(json, NewUserInfo::class.java)
                    saveUserData(item = userInfo.m_UserInfo!!)
                    goMainActivity()
                }
            }
        })
    }


    /**
     * Writes the five keys that mark a logged-in user. shop_id is always stored as an empty
     * string.
     */
    fun saveUserData(item: NewUserInfo.MUserInfoBean) {
        StorageAppInfoUtil.putInfo(context, "uid", item.id)
        StorageAppInfoUtil.putInfo(context, "token", item.token)
        StorageAppInfoUtil.putInfo(context, "shop_id", "")
        StorageAppInfoUtil.putInfo(context, "user", "1")
        StorageAppInfoUtil.putInfo(context, "u_sj", item.u_sj)
    }

    /**
     * CLEAR_TOP pops activities above an existing UserHomeActivity. fromLogin tells that screen
     * where it was opened from.
     */
    fun goMainActivity() {
        val intent = Intent()
        intent.setClass(context!!, UserHomeActivity::class.java)
        intent.putExtra("fromLogin", true)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        ViewUtils.overridePendingTransitionComeFinish(context!!)
    }

    fun time() {
        // Cancelling first keeps two timers from decrementing the same counter.
        timer?.cancel()
        timer = Timer()
        time = 60
        val task1 = object : TimerTask() {
            override fun run() {
                timing()
            }
        }
        // Delay 0 with period 1000 ticks immediately. The labels read 60 down to 1 over about 59
        // seconds, then the 61st tick, at time == 0, restores the button.
        timer!!.schedule(task1, 0, 1000)
    }

    /**
     * Stops further ticks once the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
    }


    /**
     * Runs on the Timer thread, so it only posts a message and never touches views.
     */
    fun timing() {
        val message = Message.obtain()
        message.what = 1
        handler.sendMessage(message)
    }

    /**
     * The WeakReference lets a destroyed activity be collected. Messages arriving after that are
     * ignored because get() returns null.
     */
    private class UIHandler(val mWeakRef: WeakReference<BindPhoneActivity>) :
        Handler(Looper.myLooper()!!) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val activity = mWeakRef.get()
            if (activity != null) {
                when (msg.what) {
                    1 -> {
                        // Check before decrement: 0 ends the countdown, otherwise show the current
                        // value and count down.
                        if (activity.time == 0) {
                            activity.timer!!.cancel()
                            activity.tv_code.text = ("获取验证码")
                        } else {
                            activity.tv_code.text = activity.time.toString() + "秒后可重发"
                            activity.time--
                        }
                    }
                }
            }
        }

    }

    /**
     * Only the back icon is handled here. It closes this screen.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                finish()
            }
        }
    }
}
