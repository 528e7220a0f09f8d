/*
 * Shows a launch image for two seconds, then decides where the user goes next. The scale animation
 * is only a timer, and its end callback, onAnimationEnd, drives everything after it. On a first
 * start the user must accept a privacy dialog before the X5 web core, Bugly, JPush and the Alibaba
 * trade SDK are set up, and refusing ends the process. On later starts the same setup runs at
 * once. A stored token and uid then lead to an automatic login, with the request chosen by the
 * stored "user" flag, while missing credentials lead to LoginActivity. Both login requests save
 * the session through saveUserData before opening the next screen.
 */
package com.example.gexiaotu.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.app.NotificationManager
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView

import cn.jpush.android.api.JPushInterface

import com.alibaba.baichuan.android.trade.AlibcTradeSDK
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.NewUserInfo
import com.example.gexiaotu.model.UserInfo
import com.example.gexiaotu.myUtils.AppUtils
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.MySharedPreferences
import com.example.gexiaotu.myUtils.StorageAppInfoUtil
import com.example.gexiaotu.myUtils.StringUtil
import com.example.gexiaotu.myUtils.ViewUtils
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.smtt.sdk.QbSdk

import java.util.HashMap

/**
 * 启动页
 */
class LaunchActivity : BaseActivity(), Animation.AnimationListener {

    /**
     * Scales from 1 to 1 on both axes, so the image never changes size; the animation only serves
     * to fire onAnimationEnd once the duration set in showImage has passed.
     */
    private val animation = ScaleAnimation(
        1f,
        1f,
        1f,
        1f, Animation.RELATIVE_TO_SELF, 1f,
        Animation.RELATIVE_TO_SELF, 1f
    )




    override fun initData() {
        showImage()
    }

    private fun showImage() {
        findViewById<ImageView>(R.id.iv_launch).setImageResource(R.mipmap.launch)

        animation.run {
            // 2000 ms is how long the launch image stays on screen before onAnimationEnd runs the
            // setup and navigation.
            duration = 2000
        }

        findViewById<ImageView>(R.id.iv_launch).startAnimation(animation)

        animation.run {
            // The listener is attached right after startAnimation but before any frame has run, so
            // onAnimationEnd still reaches this activity.
            setAnimationListener(this@LaunchActivity) }

    }


    /**
     * 初始化X5内核
     */
    private fun initX5WebView() {

        // Both callbacks are empty, so the result of X5 initialisation is neither checked nor
        // waited for, and the launch flow goes on regardless.
        val cb: QbSdk.PreInitCallback = object : QbSdk.PreInitCallback {
            override fun onViewInitFinished(b: Boolean) {
            }

            override fun onCoreInitFinished() {

            }
        }
        //x5内核初始化接口
        QbSdk.initX5Environment(this, cb)



        // Options for initTbsSettings, keyed by the X5 SDK's option names; both options here are
        // switched on.
        val map: MutableMap<String, Any> = HashMap()
        //使用极速模式
        map["use_speedy_classloader"] = true
        //启动dexloaderService
        map["use_dexloader_service"] = true
        QbSdk.initTbsSettings(map)
    }


    /**
     * 初始化Bugly
     */
    private fun initBugly() {
        val context = applicationContext
        // 获取当前包名
        val packageName = context.packageName
        // 获取当前进程名
        val processName = AppUtils.getProcessName(Process.myPid()).toString()
        // 设置是否为上报进程
        val strategy = CrashReport.UserStrategy(context)
        // Only the process whose name equals the package name, which is the main process, uploads
        // crash reports; a process named like "package:remote" gets false.
        strategy.isUploadProcess = processName == packageName
         // The false argument turns off Bugly's debug mode.
         CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false, strategy)
    }


    override fun initLayout(): Int {
        return R.layout.activity_launch
    }

    override fun onAnimationStart(animation: Animation?) {

    }

    override fun onAnimationEnd(animation: Animation?) {

        //看是否是第一次进入。如果是第一次进入应该弹出允许相关的dialog
        val mySharedPreferencesUtil = MySharedPreferences.SharedPreferencesUtil.getInstance(this)
        // Defaults to true when the key has never been saved, so a fresh install takes the dialog
        // branch.
        val isFirst =
            mySharedPreferencesUtil?.getData("is_first_start", true) as Boolean

        //如果是第一次进入则需要弹出框，且点击了同意按钮之后要保存下来别在进来了
        if (isFirst) {

            context?.let {
                ViewUtils.showChoseDialog03(it, false,
                    "用户服务及隐私协议我们将通过《用户协议》和《隐私政策》帮助您了解我们收集、使用、存储和共享个人信息的情况，以及您所享有的相关权利。", object :
                        ViewUtils.OnChoseDialogClickCallback {
                        // Accepting saves is_first_start as false first, so the dialog never shows
                        // again. It then runs the same SDK setup as the else branch and always
                        // goes to LoginActivity, without trying auto-login.
                        override fun clickOk() {
                            mySharedPreferencesUtil?.saveData("is_first_start", false)
                            //初始化X5内核和Bugly
                            initX5WebView()
                            initBugly()
                            JPushInterface.init(context)

                            val notificationManager: NotificationManager =
                                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                            // areNotificationsEnabled exists only from API 24 (N), so older
                            // devices skip the check and never see the settings page.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                if (!notificationManager.areNotificationsEnabled()) {
                                    //跳到通知设置页
                                    startNotificationSetting()
                                }
                            }

                            //初始化淘宝SDK
                            AlibcTradeSDK.asyncInit(application, object : AlibcTradeInitCallback {
                                override fun onFailure(code: Int, msg: String?) {

                                }

                                override fun onSuccess() {
                                }

                            })
                            goLoginActivity()
                        }

                        override fun clickCancel() {
                            // Declining ends the whole process, so no SDK is set up and nothing is
                            // saved, and the dialog appears again at the next launch.
                            System.exit(0)
                        }
                    })
            }
        } else {
            //初始化X5内核和Bugly
            initX5WebView()
            initBugly()
            JPushInterface.init(context)

            val notificationManager: NotificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (!notificationManager.areNotificationsEnabled()) {
                    //跳到通知设置页
                    startNotificationSetting()
                }
            }

            //初始化淘宝SDK
            AlibcTradeSDK.asyncInit(application, object : AlibcTradeInitCallback {
                override fun onFailure(code: Int, msg: String?) {

                }

                override fun onSuccess() {
                }

            })

            //进行自动登录
            if (!StringUtil.isEmpty(
                    context?.let {
                        StorageAppInfoUtil.getInfo(
                            "token",
                            it
                        )
                    }
                )
                &&
                !StringUtil.isEmpty(context?.let { StorageAppInfoUtil.getInfo("uid", it) })
            ) {

                // The "user" flag is written by saveUserData: "1" after a LoginRegist login and
                // "0" after an Agent login. Any other value, including a missing one, takes the
                // Agent request in loadData.
                if (StorageAppInfoUtil.getInfo("user", context!!) != "1") {
                    loadData()
                } else {
                    getUserInfo()
                }
            } else {
                // An empty token or uid means there is no saved session, so the user has to log in
                // by hand.
                goLoginActivity()
            }
        }
    }

    private fun startNotificationSetting() {
        val packageName = getApplicationInfo()
        try {
            val localIntent = Intent()
            localIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // The package name is sent under two extra keys and the uid under a third, so the
            // notification settings page can identify this app.
            localIntent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            localIntent.putExtra(
                "app_package",
                packageName.packageName
            )
            localIntent.putExtra(
                "android.provider.extra.APP_PACKAGE",
                packageName.packageName
            )
            localIntent.putExtra(
                "app_uid",
                packageName.uid
            )
            startActivity(localIntent)
        } catch (e: Exception) {
            // With this intent you will navigate to Application Settings page
            val intent = Intent()
            // If no activity handles that action, startActivity throws and the app's general
            // details settings page opens instead.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", packageName.packageName, null)
            startActivity(intent)
        }
    }

    override fun onAnimationRepeat(animation: Animation?) {

    }


    //自动登录
    private fun getUserInfo() {
        val httpParams = OkClient.getParamsInstance().params
        val activity = context
        // The request is sent only when both the context and the shared params exist; otherwise
        // nothing happens and the launch screen stays.
        if (activity != null && httpParams != null) {
            OkClient.getInstance()?.post2(httpParams, "LoginRegist/GetUserInfo",
                object : OkClient.EntityCallBack<NewServiceModel?>(
                    "GetUserInfo",
                    activity,
                    NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel?>) {
                        super.onSuccess(response)
                        val result = response.body()
                        if (result != null) {
                            // Only status "1" is handled; any other status, or a null body, leaves
                            // the user on the launch screen.
                            if ("1" == result.status) {

                                // The data field is encrypted; it is decrypted to JSON before Gson
                                // maps it to NewUserInfo.
                                val json = EncryptUtil.httpdecrypt(result.data)
                                val info =
                                    Gson().fromJson(json, NewUserInfo::class.java)
                                saveUserData(info.m_UserInfo!!)
                                val u_sj = info.m_UserInfo?.u_sj

                                // A user with no phone number (u_sj null or empty) goes to
                                // BindPhoneActivity with type "bind" instead of UserHomeActivity,
                                // and this activity is not finished on that path.
                                if (u_sj.isNullOrEmpty()){
                                    val intent = Intent()
                                    intent.setClass(this@LaunchActivity.context!!, BindPhoneActivity::class.java).putExtra(
                                            "type",
                                            "bind")
                                    startActivity(intent)
                                }else{
                                    // "1" selects UserHomeActivity in goMainActivity.
                                    goMainActivity("1")
                                }
                            }
                        }
                    }
                })
        }
    }


    //登陆的网络请求
    private fun loadData() {
        val httpParams = OkClient.getParamsInstance().params
        val activity = context
        if (activity != null && httpParams != null) {
            OkClient.getInstance()?.post(httpParams, "Agent/GetUserInfo",
                object : OkClient.EntityCallBack<NewServiceModel?>(
                    "GetUserInfo",
                    activity,
                    NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel?>) {
                        super.onSuccess(response)
                        val result = response.body()
                        if (result != null) {
                            if ("1" == result.status) {

                                val json =
                                    EncryptUtil.httpdecrypt(result.data)
                                val info =
                                    Gson().fromJson(json, UserInfo::class.java)
                                saveUserData(info.m_UserInfo!!)
                                // "0" selects HomeActivity. saveUserData has just set "user" to
                                // "0", so the next launch uses the Agent request again.
                                goMainActivity("0")
                            }
                        }
                    }
                })
        }
    }

    /**
     * 存储用户相关信息
     */
    private fun saveUserData(item: UserInfo.MUserInfoBean) {
        // Overwrites the stored session for this account type and sets "user" to "0", which
        // onAnimationEnd reads at the next launch to choose loadData.
        StorageAppInfoUtil.putInfo(context, "uid", item.id)
        StorageAppInfoUtil.putInfo(context, "token", item.token)
        StorageAppInfoUtil.putInfo(context, "shop_id", item.shop_id)
        StorageAppInfoUtil.putInfo(context, "flag_leader", item.flag_leader)
        StorageAppInfoUtil.putInfo(context, "user", "0")
    }

    /**
     * Variant for the LoginRegist account: it stores shop_id as an empty string, sets "user" to
     * "1" and also keeps the phone number u_sj.
     */
    private fun saveUserData(item: NewUserInfo.MUserInfoBean) {
        StorageAppInfoUtil.putInfo(context, "uid", item.id)
        StorageAppInfoUtil.putInfo(context, "token", item.token)
        StorageAppInfoUtil.putInfo(context, "shop_id", "")
        StorageAppInfoUtil.putInfo(context, "user", "1")
        StorageAppInfoUtil.putInfo(context, "u_sj", item.u_sj)
    }

    private fun goLoginActivity() {
        val intent = Intent()
        intent.setClass(this, LoginActivity::class.java)
        startActivity(intent)
        // Finishing removes the launch screen from the back stack, so Back from the login page
        // does not return to it.
        finish()
    }

    fun goMainActivity(type: String) {
        val intent = Intent()
        // Any type other than "0" opens UserHomeActivity.
        intent.setClass(context!!, if (type == "0") HomeActivity::class.java else UserHomeActivity::class.java)
        //页面跳转
        intent.putExtra("fromLogin", true)

        // If the target activity is already in the task, the activities above it are cleared and
        // it is brought to the front.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        ViewUtils.overridePendingTransitionComeFinish(context!!)
    }
}
