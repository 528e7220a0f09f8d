/*
 * Signs a merchant or a shopper in, stores the session and opens that role's home screen. login
 * validates the phone and builds params with the phone and the JPush registration ID. It then adds
 * either a Md5.getMD516 password digest or the typed SMS code, depending on byPassword. isShop,
 * derived from the "type" extra, picks post or post2 for both the login and the code request. A
 * status "1" reply goes through EncryptUtil.httpdecrypt to onLoggedIn, which parses it per role
 * and writes the stored keys. sendCode starts a 60-second countdown that blocks new code requests
 * until it ends.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.NewUserInfo
import com.example.gexiaotu.model.UserInfo
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.Md5
import com.example.gexiaotu.myUtils.StorageAppInfoUtil
import com.example.gexiaotu.myUtils.StringUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.ViewUtils
import com.example.gexiaotu.myUtils.clickWithTrigger
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import java.security.NoSuchAlgorithmException

/**
 * Log in with phone + SMS code, or phone + password. Extra "type": "shop" logs a merchant in
 * (merchant endpoints through post, then HomeActivity), anything else ("user") a shopper
 * (post2, then UserHomeActivity). The session is stored as LaunchActivity stores it.
 */
class LoginPhoneActivity : BaseActivity(), View.OnClickListener {

    /**
     * Copied from the intent once in initData and passed on unchanged to the register and
     * forgot-password screens.
     */
    private var type: String? = null

    /** True while the password form is shown instead of the SMS-code form. */
    private var byPassword = false
    /**
     * Non-null while a countdown runs. During that time the code button sends nothing; onFinish
     * resets it to null, which allows a new request.
     */
    private var codeTimer: CountDownTimer? = null

    private val isShop: Boolean
        get() = type == "shop"

    override fun initLayout(): Int {
        return R.layout.activity_login_phone
    }

    override fun initData() {
        type = intent.getStringExtra("type")
        findViewById<TextView>(R.id.tv_title).text = if (isShop) "商家登录" else "用户登录"
        showMode()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_login).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_switch).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_register).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_forget).setOnClickListener(this)
        // With an empty phone a tap only shows a toast; during a countdown it does nothing.
        findViewById<TextView>(R.id.tv_code).clickWithTrigger {
            val phone = findViewById<EditText>(R.id.et_phone).text.toString()
            if (StringUtil.isEmpty(phone)) {
                ToastUtil.showShort(context, "手机号码不能为空")
            } else if (codeTimer == null) {
                sendCode(phone)
            }
        }
    }

    private fun showMode() {
        findViewById<LinearLayout>(R.id.ll_code).visibility = if (byPassword) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_password).visibility = if (byPassword) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_switch).text = if (byPassword) "验证码登录" else "密码登录"
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> finish()
            R.id.tv_switch -> {
                // Only the visible form changes. The fields keep what was typed, and login reads
                // the field of the mode shown.
                byPassword = !byPassword
                showMode()
            }
            R.id.tv_register -> startActivity(Intent(context, RegisterActivity::class.java).putExtra("type", type))
            R.id.tv_forget -> startActivity(Intent(context, ForgetPasswordActivity::class.java).putExtra("type", type))
            R.id.tv_login -> login()
        }
    }

    private fun login() {
        val phone = findViewById<EditText>(R.id.et_phone).text.toString()
        val code = findViewById<EditText>(R.id.et_code).text.toString()
        val password = findViewById<EditText>(R.id.et_password).text.toString()
        if (StringUtil.isEmpty(phone)) {
            ToastUtil.showShort(context, "手机号码不能为空")
            return
        }
        // Only the length is checked, so any 11 characters pass here.
        if (phone.length != 11) {
            ToastUtil.showShort(context, "请输入11位手机号码")
            return
        }
        // Params are filled before the mode checks; when a check returns early they are never
        // sent.
        val params = OkClient.paramsInstance.params ?: return
        params.put("phone", phone)
        // The device's JPush registration ID goes with every login as dev_number.
        params.put("dev_number", JPushInterface.getRegistrationID(context))
        val url: String
        if (byPassword) {
            if (StringUtil.isEmpty(password)) {
                ToastUtil.showShort(context, "请输入密码")
                return
            }
            try {
                params.put("pwd", Md5.getMD516(password))
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }
            url = "LoginRegist/LoginPwd"
        } else {
            if (StringUtil.isEmpty(code)) {
                ToastUtil.showShort(context, "请输入验证码")
                return
            }
            params.put("keyword", code)
            url = "LoginRegist/LoginPhone"
        }
        val activity = context ?: return
        // The tag is the path after the slash, e.g. "LoginPwd" for "LoginRegist/LoginPwd".
        val callback = object : OkClient.EntityCallBack<NewServiceModel>(
            url.substringAfter('/'), activity, NewServiceModel::class.java
        ) {
            override fun onSuccess(response: Response<NewServiceModel>?) {
                super.onSuccess(response)
                val body = response?.body()
                if (body != null && "1" == body.status) {
                    onLoggedIn(EncryptUtil.httpdecrypt(body.data))
                } else {
                    // A wrong code or password: the server's message, and the screen stays.
                    ToastUtil.showShort(context, if (body?.msg.isNullOrEmpty()) "登录失败" else body?.msg)
                }
            }
        }
        if (isShop) {
            OkClient.instance?.post(params, url, callback)
        } else {
            OkClient.instance?.post2(params, url, callback)
        }
    }

    private fun onLoggedIn(json: String?) {
        if (isShop) {
            // A reply without m_UserInfo returns here with nothing stored and the screen left
            // open.
            val item = Gson().fromJson(json, UserInfo::class.java)?.m_UserInfo ?: return
            StorageAppInfoUtil.putInfo(context, "uid", item.id)
            StorageAppInfoUtil.putInfo(context, "token", item.token)
            StorageAppInfoUtil.putInfo(context, "shop_id", item.shop_id)
            StorageAppInfoUtil.putInfo(context, "flag_leader", item.flag_leader)
            // The "user" key marks the session role: "0" for a merchant here, "1" for a shopper
            // below.
            StorageAppInfoUtil.putInfo(context, "user", "0")
            goMainActivity("0")
        } else {
            val item = Gson().fromJson(json, NewUserInfo::class.java)?.m_UserInfo ?: return
            StorageAppInfoUtil.putInfo(context, "uid", item.id)
            StorageAppInfoUtil.putInfo(context, "token", item.token)
            // shop_id is written empty so a value left by an earlier merchant session does not
            // remain.
            StorageAppInfoUtil.putInfo(context, "shop_id", "")
            StorageAppInfoUtil.putInfo(context, "user", "1")
            StorageAppInfoUtil.putInfo(context, "u_sj", item.u_sj)
            // The session is already stored before the bind screen opens, and this screen stays in
            // the back stack.
            if (item.u_sj.isNullOrEmpty()) {
                // No phone on the account yet: bind one first, as the auto-login does.
                startActivity(Intent(context, BindPhoneActivity::class.java).putExtra("type", "bind"))
            } else {
                goMainActivity("1")
            }
        }
    }

    private fun goMainActivity(type: String) {
        val intent = Intent()
        // A type of "0" opens HomeActivity and anything else opens UserHomeActivity. This type is
        // the role code, not the type field.
        intent.setClass(context!!, if (type == "0") HomeActivity::class.java else UserHomeActivity::class.java)
        intent.putExtra("fromLogin", true)
        // CLEAR_TOP removes activities above an existing instance of the target in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        ViewUtils.overridePendingTransitionComeFinish(context!!)
    }

    private fun sendCode(phone: String) {
        val params = OkClient.paramsInstance.params ?: return
        params.put("phone", phone)
        params.put("p_type", "2")
        val activity = context ?: return
        val callback = object : OkClient.EntityCallBack<NewServiceModel>("SendCode", activity, NewServiceModel::class.java) {
            override fun onSuccess(response: Response<NewServiceModel>?) {
                super.onSuccess(response)
                val body = response?.body()
                if (body != null && "1" == body.status) {
                    ToastUtil.showShort(context, "验证码已发送")
                    startCodeTimer()
                } else {
                    ToastUtil.showShort(context, if (body?.msg.isNullOrEmpty()) "验证码发送失败" else body?.msg)
                }
            }
        }
        if (isShop) {
            OkClient.instance?.post(params, "LoginRegist/SendCode", callback)
        } else {
            OkClient.instance?.post2(params, "LoginRegist/SendCode", callback)
        }
    }

    private fun startCodeTimer() {
        val tvCode = findViewById<TextView>(R.id.tv_code)
        codeTimer?.cancel()
        codeTimer = object : CountDownTimer(60_000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Seconds are rounded up: 59 400 ms left shows 60, and 400 ms shows 1.
                tvCode.text = "${(millisUntilFinished + 999) / 1000}秒后可重发"
            }

            override fun onFinish() {
                tvCode.text = "获取验证码"
                // Clearing the timer here is what lets the code button send again.
                codeTimer = null
            }
        }.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops pending ticks from writing into the destroyed screen's button.
        codeTimer?.cancel()
        codeTimer = null
    }
}
