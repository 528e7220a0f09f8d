/*
 * Runs phone-number registration in one of two modes chosen by the "type" intent extra: "user"
 * registers and logs in, while any other value only registers. Taps on tv_code request a
 * verification code. A successful request starts a 60-second countdown: a Timer posts a message
 * every second to UIHandler, which rewrites tv_code on the main thread and decrements the shared
 * time field. onClick checks the form fields, then calls loginPhone or userLoginPhone. In user
 * mode the returned user info is stored, and the user is sent either to WeChat binding or to the
 * home screen.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import cn.jpush.android.api.JPushInterface

import com.alibaba.fastjson.JSONObject
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.NewUserInfo
import com.example.gexiaotu.myUtils.Constant
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.Md5
import com.example.gexiaotu.myUtils.StorageAppInfoUtil
import com.example.gexiaotu.myUtils.StringUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.ViewUtils
import com.example.gexiaotu.myUtils.clickWithTrigger
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_register.*

import java.lang.ref.WeakReference
import java.security.NoSuchAlgorithmException
import java.util.Timer
import java.util.TimerTask

/**
 * Also serves as the click listener; onClick decides what to do from the tapped view's id.
 */
class RegisterActivity : BaseActivity(), View.OnClickListener {
    // 时间
    private var time = 60
    // 计时器
    private var timer: Timer? = null
    /**
     * Holds the activity only through a WeakReference, so countdown messages still in the queue do
     * not keep a destroyed activity reachable. It binds to the looper of the thread that builds
     * the activity.
     */
    private val handler = UIHandler(WeakReference(this))


    /**
     * Only the exact value "user" selects register-and-login; null or any other value selects
     * plain registration.
     */
    private var type:String? = null

    override fun initLayout(): Int {
        return R.layout.activity_register
    }


    override fun initData() {
        // If the extra is missing, type is null and every branch below takes the
        // plain-registration path.
        type = intent.getStringExtra("type")
        ll_xy.visibility = if(type == "user"){
            View.VISIBLE
        }else{
            View.GONE
        }
        tv_title.text = if(type == "user"){
            "注册登录"
        }else{
            "账号注册"
        }
        tv_login.text = if(type == "user"){
            "注册并登录"
        }else{
            "注册"
        }
        // The clickable ranges are found by searching this exact string for the two bracketed
        // titles, so any new wording must still contain both of them.
        setSpannableText(tv_xy, "未注册手机登录时会自动创建新账号，我已阅读并同意《服务条款》和《隐私策略》")
        tv_code.clickWithTrigger{
            if(StringUtil.isEmpty(et_phone.text.toString())){
                ToastUtil.showShort(getContext(),"手机号码不能为空")
            }else{
                // While the countdown runs, the label reads "N秒后可重发", so taps do nothing until
                // UIHandler restores "获取验证码" at zero.
                if(tv_code.text == "获取验证码"){
                    // Both modes hit the same endpoint with the same parameters; only the client
                    // method differs, post2 for user mode and post otherwise.
                    if(type == "user"){
                        userSendCode(et_phone.text.toString())
                    }else{
                        sendCode(et_phone.text.toString())
                    }
                }

            }
        }
    }

    private fun setSpannableText(textView: TextView, text: String) {
        val spannableStringBuilder = SpannableStringBuilder(text)

        // 设置可点击的文字样式
        val startIndex = text.indexOf("《服务条款》")
        // Ranges are end-exclusive: "《服务条款》" is 6 characters, so a title found at index 24 covers
        // 24 until 30. Both titles must occur in text, because indexOf returns -1 when one is
        // missing.
        val endIndex = startIndex + "《服务条款》".length

        val startIndex1 = text.indexOf("《隐私策略》")
        val endIndex1 = startIndex1 + "《隐私策略》".length

        // Tapping a title opens X5WebViewActivity with that document's url and its title.
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(Intent(getContext(),X5WebViewActivity::class.java)
                    .putExtra("url",Constant.register_url)
                    .putExtra("title","服务条款")
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false // 取消下划线
            }
        }
        val clickableSpan1 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(Intent(getContext(),X5WebViewActivity::class.java)
                    .putExtra("url",Constant.ruler_url)
                    .putExtra("title","隐私策略")
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false // 取消下划线
            }
        }

        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of a range from joining the span.
        spannableStringBuilder.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.setSpan(clickableSpan1, startIndex1, endIndex1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // 设置特定文字的颜色
        val color = ForegroundColorSpan(Color.RED)
        // Each range needs its own span object, because setting the same span object again on a
        // Spannable only moves it.
        val color1 = ForegroundColorSpan(Color.RED)
        spannableStringBuilder.setSpan(color, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.setSpan(color1, startIndex1, endIndex1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        textView.text = spannableStringBuilder
        // Without LinkMovementMethod, the TextView never delivers taps to the ClickableSpans.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }


    private fun  sendCode(phone:String){
        // Fields are added to the params object that OkClient.paramsInstance hands out; every
        // field is skipped if it is null.
        val params = OkClient.paramsInstance.params
        params?.put("phone",phone)
        params?.put("p_type","1")
        getContext()?.let {
            if (params != null) {
                OkClient.instance?.post(params,"LoginRegist/SendCode", object :
                    OkClient.EntityCallBack<NewServiceModel>("SendCode", it, NewServiceModel::class.java){
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val model = response!!.body()
                        if(model != null && "1" == model.status){
                            // The decrypted data is not used. Success is judged only by status
                            // "1".
                            EncryptUtil.httpdecrypt(model.data)
                            ToastUtil.showShort(getContext(),"验证码已发送")
                            // The countdown starts only on status "1"; any other outcome leaves
                            // the label alone, so the user can tap again.
                            time()
                        }
                    }
                })
            }
        }
    }
    private fun  userSendCode(phone:String){
        val params = OkClient.paramsInstance.params
        params?.put("phone",phone)
        params?.put("p_type","1")
        getContext()?.let {
            if (params != null) {
                OkClient.instance?.post2(params,"LoginRegist/SendCode", object :
                    OkClient.EntityCallBack<NewServiceModel>("SendCode", it, NewServiceModel::class.java){
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val model = response!!.body()
                        if(model != null && "1" == model.status){
                            EncryptUtil.httpdecrypt(model.data)
                            ToastUtil.showShort(getContext(),"验证码已发送")
                            time()
                        }
                    }
                })
            }
        }
    }

    // 注册(账号)
    private fun  loginPhone(phone:String,psw:String,code:String,){
        // Registration only: the password is sent as the output of Md5.getMD516. If that throws
        // NoSuchAlgorithmException, pwd is left out and the request is still sent.
        val params = OkClient.paramsInstance.params
        params?.put("phone",phone)
        try {
            params?.put("pwd",Md5.getMD516(psw))
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        params?.put("keyword",code)

        getContext()?.let {
            if (params != null) {
                OkClient.instance?.post(params,"LoginRegist/Register", object :
                    OkClient.EntityCallBack<NewServiceModel>("Register", it, NewServiceModel::class.java){
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val model = response!!.body()
                        if(model != null && "1" == model.status){
                            ToastUtil.showShort(getContext(),"注册成功")
                            // A successful registration closes this screen; no user data is stored
                            // in this mode.
                            finish()
                        }
                    }
                })
            }
        }
    }
    // 注册并登陆(用户)
    private fun  userLoginPhone(phone:String,psw:String,code:String,){
        val params = OkClient.paramsInstance.params
        params?.put("phone",phone)
        // Only user mode sends the JPush registration ID as dev_number.
        params?.put("dev_number",  JPushInterface.getRegistrationID(getContext()))
        try {
            params?.put("pwd",Md5.getMD516(psw))
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        params?.put("keyword",code)

        getContext()?.let {
            if (params != null) {
                OkClient.instance?.post2(params,"LoginRegist/Register", object :
                    OkClient.EntityCallBack<NewServiceModel>("Register", it, NewServiceModel::class.java){
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val model = response!!.body()
                        if(model != null && "1" == model.status){
                            // The encrypted data field is decrypted, then parsed with fastjson
                            // into NewUserInfo.
                            val body = JSONObject.parseObject(
                                EncryptUtil.httpdecrypt(
                                    model.data
                                ), NewUserInfo::class.java)
                            // User data is stored before either screen starts, so the next screen
                            // can read uid and token.
                            body.m_UserInfo?.let { saveUserData(it) }
                            // Only the exact value "0" leads to BindWechatActivity with type
                            // "bind". A null user, or any other value, goes to the home screen.
                            if(body.m_UserInfo?.account_bind == "0"){
                                startActivity(
                                    Intent().setClass(getContext()!!,BindWechatActivity::class.java)
                                        .putExtra("type","bind")
                                )

                            }else{
                                goMainActivity()
                            }
                        }
                    }
                })
            }
        }
    }
    // 保存个人信息
    private fun saveUserData(item: NewUserInfo.MUserInfoBean) {
        // Writes five keys. shop_id is cleared to an empty string and user is set to "1"; the
        // other values come from the server response.
        StorageAppInfoUtil.putInfo(getContext(), "uid", item.id)
        StorageAppInfoUtil.putInfo(getContext(), "token", item.token)
        StorageAppInfoUtil.putInfo(getContext(), "shop_id", "")
        StorageAppInfoUtil.putInfo(getContext(), "user", "1")
        StorageAppInfoUtil.putInfo(getContext(), "u_sj", item.u_sj)

    }

    private fun goMainActivity() {
        // FLAG_ACTIVITY_CLEAR_TOP removes the activities above UserHomeActivity if that screen is
        // already in the task. fromLogin tells the home screen it was reached from here.
        startActivity(
            Intent().setClass(getContext()!!,UserHomeActivity::class.java)
                .putExtra("fromLogin",true)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        )
        ViewUtils.overridePendingTransitionComeFinish(getContext()!!)
    }

    /**
     * Cancels any running timer first, so two timers never tick at once, then resets time to 60.
     * The first tick fires right away and the rest follow every 1000 ms.
     */
    internal fun time() {
        timer?.cancel()
        timer = Timer()
        time = 60
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                // Runs on the Timer's background thread. timing() hands the work to the handler,
                // so the views change only on the main thread.
                timing()
            }
        }, 0, 1000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops further ticks. Messages already queued are dropped by UIHandler once the weak
        // reference is cleared.
        timer?.cancel()
    }

    fun timing() {
        // Message.obtain reuses a pooled Message. A what of 1 is the only code that handleMessage
        // acts on.
        val message = Message.obtain()
        message.what = 1
        handler.sendMessage(message)
    }

    /**
     * Checks the fields in order: phone present, phone exactly 11 characters, password, then code.
     * The first failure shows a toast and stops.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tv_login->{
                if(StringUtil.isEmpty(et_phone.text.toString())){
                    ToastUtil.showShort(getContext(),"手机号码不能为空")
                }else if(et_phone.text.toString().length!=11){
                    ToastUtil.showShort(getContext(),"请输入11位手机号码")
                }else if(StringUtil.isEmpty(et_password.text.toString())){
                    ToastUtil.show(getContext(),"请输入密码",1000)
                }else if(StringUtil.isEmpty(et_code.text.toString())){
                    ToastUtil.show(getContext(),"请输入验证码",1000)
                }else{
                    if(type == "user"){
                        // The agreement checkbox is required only in user mode, which matches
                        // ll_xy being visible only then.
                        if(!checkbox.isChecked){
                            ToastUtil.showShort(getContext(),"请勾选哥小兔注册协议")
                        }else{
                            userLoginPhone(et_phone.text.toString(),et_password.text.toString(),et_code.text.toString())
                        }
                    }else{
                        loginPhone(et_phone.text.toString(),et_password.text.toString(),et_code.text.toString())
                    }
                }
            }
            // tv_card just closes the screen without sending anything.
            R.id.tv_card ->{
                finish()
            }
        }
    }

    /**
     * A Kotlin nested class without inner holds no hidden reference to the activity; it reaches
     * the activity only through mWeakRef.
     */
    private class UIHandler internal constructor(weakReference: WeakReference<RegisterActivity>) :
        Handler(Looper.myLooper()!!) {
        val mWeakRef: WeakReference<RegisterActivity>

        init {
            mWeakRef = weakReference
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val activity = mWeakRef.get()
            if (activity != null) {
                if (msg.what == 1) {
                    // Trace: time starts at 60. The first tick shows "60秒后可重发" and sets time to
                    // 59, and so on down to "1秒后可重发". The 61st tick, about 60 s in, finds 0 and
                    // restores the label.
                    if (activity.time == 0) {
                        // Stops the ticks. time stays 0 until time() sets it back to 60.
                        activity.timer!!.cancel()
                        activity.tv_code.text = "获取验证码"
                    } else {
                        activity.tv_code.text = "${activity.time}秒后可重发"
                        activity.time --
                    }
                }
            }
        }
    }
}
