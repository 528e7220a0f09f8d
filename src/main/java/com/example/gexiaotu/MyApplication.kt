/*
 * Sets up the whole process once, in onCreate: it registers itself for activity lifecycle
 * callbacks, keeps the application context and the singleton, configures OkGo, registers with the
 * WeChat SDK and sets a hidden-API warning flag by reflection. Of the lifecycle callbacks, only
 * onActivityResumed acts, logging each shown activity's class name. instance() relies on onCreate
 * having already run, because that is where the singleton is assigned.
 */
package com.example.gexiaotu

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.lang.reflect.Constructor

class MyApplication : Application(), Application.ActivityLifecycleCallbacks {

    /**
     * Filled from applicationContext in onCreate, so it is null before then; only this class can
     * assign it.
     */
    var context: Context? = null
        private set

    private val APP_ID = "YOUR_WECHAT_APP_ID"
    private val APP_Key =
        "YOUR_APP_KEY"

    /**
     * Created in regToWx and shared by the first registration and by every later re-registration
     * from the broadcast receiver.
     */
    private var api: IWXAPI? = null


    companion object {
        private var instance: MyApplication? = null

        /**
         * Throws NullPointerException through !! if called before onCreate has assigned instance.
         */
        fun instance(): MyApplication {
            return instance!!
        }
    }

    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(this)
        context = applicationContext
        instance = this
        initOkgo()
        regToWx()
        closeAndroidPDialog()

    }

    private fun regToWx() {
        api = WXAPIFactory.createWXAPI(this, APP_ID, true)
        api?.registerApp(APP_ID)
        // Registers APP_ID again each time the WeChat refresh broadcast arrives. It is registered
        // on the application, so it stays active for the life of the process.
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {

                api?.registerApp(APP_ID)
            }
        }
        registerReceiver(
            receiver,
            IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")
        )
    }

    private fun initOkgo() {
        // A retry count of 0 means a failed request is not sent again by OkGo. NO_CACHE sets the
        // default for requests that don't choose a mode of their own.
        val okGo = OkGo.getInstance().init(this)
            .setRetryCount(0)
        okGo.setCacheMode(CacheMode.NO_CACHE)


    }

    //在运行时获取前后台状态
    private var isForeground = false
    fun setRunForeground(isFore: Boolean) {
        isForeground = isFore
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {
        Log.i("Activity_Show", "Activity = " + activity.localClassName)

    }

    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(
        activity: Activity,
        outState: Bundle
    ) {
    }

    override fun onActivityDestroyed(activity: Activity) {}

    //Android 9.0弹框
    private fun closeAndroidPDialog() {
        // Each reflective block has its own catch, so a missing class or member in the first block
        // only prints a stack trace and the second block still runs.
        try {
            val aClass: Class<*> = Class.forName("android.content.pm.PackageParser\$Package")
            val declaredConstructor: Constructor<*> = aClass.getDeclaredConstructor(
                String::class.java
            )
            declaredConstructor.isAccessible = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            // Gets the current ActivityThread through its static currentActivityThread method
            // (invoke with a null receiver). It then sets mHiddenApiWarningShown to true, so the
            // platform treats its hidden-API warning as already shown. Any member missing on a
            // given Android version throws, and the catch below handles it.
            val cls = Class.forName("android.app.ActivityThread")
            val declaredMethod = cls.getDeclaredMethod("currentActivityThread")
            declaredMethod.isAccessible = true
            val activityThread = declaredMethod.invoke(null)
            val mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown")
            mHiddenApiWarningShown.isAccessible = true
            mHiddenApiWarningShown.setBoolean(activityThread, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

}
