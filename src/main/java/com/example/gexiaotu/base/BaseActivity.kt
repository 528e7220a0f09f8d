/*
 * Base for the app's activities. onCreate runs in a fixed order: build two loading dialogs, record
 * context, inflate initLayout(), call initData(), then lock portrait and style the status bar.
 * attachBaseContext pins font scaling to 1. checkPermission and onRequestPermissionsResult share
 * REQ_PERMISSION_CODE. onResume and onPause report foreground state to MyApplication. onDestroy
 * dismisses both dialogs and cancels OkGo requests tagged with this activity.
 */
package com.example.gexiaotu.base

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.example.gexiaotu.MyApplication
import com.example.gexiaotu.R
import com.example.gexiaotu.myUtils.StorageAppInfoUtil
import com.example.gexiaotu.myUtils.ViewUtils
import com.lzy.okgo.OkGo

/**
 * Activity基础类
 */
abstract class BaseActivity : FragmentActivity() {

    /**
     * 是否显示主页返回键
     */
    var show = true
    /**
     * A request code that must match in onRequestPermissionsResult, or the result is ignored.
     */
    companion object { protected const val REQ_PERMISSION_CODE = 0x1000 }
    /**
     * loading 加载框
     */
    @get:JvmName("getLoadingDialogValue")
    var loadingDialog: Dialog? = null
    /**
     * The property's getter is renamed for the JVM so it does not clash with this explicit getter
     * of the same name.
     */
    fun getLoadingDialog(): Dialog? = loadingDialog
    /**
     * Built with the last flag true, unlike loadingDialog, which passes false.
     */
    private var loadingDialogCanCancel: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        loadingDialog = ViewUtils.createLoadingDialog(this, this.getString(R.string.loading_wait), false)
        loadingDialogCanCancel =
            ViewUtils.createLoadingDialog(this, this.getString(R.string.loading_wait), true)
        // context is set before initData() runs, so subclass code there can call getBaseLat and
        // getBaseLng, which dereference context with !!.
        context = this
        setContentView(initLayout())
        initData()

        //竖屏锁定
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        //设置状态栏颜色
        setWindowStatusBarColor(this, R.color.transparent)
    }

    /**
     * 屏幕字体大小控制
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(getConfigurationContext(newBase))
    }
    /**
     * This overwrites fontScale in the resources' Configuration and builds a context from it. A
     * system font setting of 1.3 is therefore ignored, and sp text renders at scale 1.0.
     */
    private fun getConfigurationContext(context: Context): Context {
        val resources: Resources = context.resources
        val configuration: Configuration = resources.configuration
        // 固定字体缩放比例为1
        configuration.fontScale = 1.0f
        return context.createConfigurationContext(configuration)
    }
    /**
     * 初始化布局
     *
     * @return
     */
    abstract fun initLayout(): Int

    /**
     * 初始化数据
     */
    abstract fun initData()

    /**
     * 设置沉浸式状态栏
     *
     */
    open fun setWindowStatusBarColor(activity: Activity, colorResId: Int) {
        try {
            // Below API 23 nothing changes. The light status bar flag only exists from API 23 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //获取window
                val window: Window = activity.window
                //取消状态栏透明
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                //浅色状态栏图标，布局延伸到状态栏
                val decorView = window.decorView
                // The assignment replaces any earlier flags. LAYOUT_FULLSCREEN lets the layout
                // draw under the status bar, and the color set below (transparent from onCreate)
                // shows it through.
                decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                //添加Flag把状态栏设为可绘制模式
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                //设置状态栏颜色
                window.statusBarColor = ContextCompat.getColor(activity, colorResId)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 在6.0以上轮询权限状态
     */
    protected fun checkPermission(): Boolean {
        // Only permissions not yet granted are collected and requested in one call. Returning
        // false means the caller must wait for onRequestPermissionsResult. Below API 23
        // permissions are granted at install, so the method returns true.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //version 6.0以上
            var mPermissionList: MutableList<String> = ArrayList()
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)//写入权限
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.CAMERA)//照相机权限
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.RECORD_AUDIO)//录音权限
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE)//读取权限
            }
            if (mPermissionList.size != 0) {
                //requestPermission
                ActivityCompat.requestPermissions(this, mPermissionList.toTypedArray(), REQ_PERMISSION_CODE)
                return false
            }
            true
        } else true
    }

    /**
     * Counts grants within a single result callback. It is reset to 0 after each evaluation.
     */
    private var mGrantedCount = 0
    //回调结果轮询
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQ_PERMISSION_CODE -> {
                // For example, 4 requested and 3 granted gives 3 != 4, so the toast shows. A
                // cancelled request delivers empty arrays, 0 == 0, and no toast appears.
                for (ret in grantResults) {
                    if (PackageManager.PERMISSION_GRANTED == ret) {
                        mGrantedCount++
                    }
                }
                if (mGrantedCount != permissions.size) {
                    Toast.makeText(this, "用户没有允许需要的权限，加入通话失败", Toast.LENGTH_SHORT).show()
                }
                mGrantedCount = 0
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Showing dialogs are dismissed so their windows are not left attached to a destroyed
        // activity.
        if (loadingDialog != null) {
            if (loadingDialog!!.isShowing) {
                loadingDialog!!.dismiss()
            }
        }
        if (loadingDialogCanCancel != null) {
            if (loadingDialogCanCancel!!.isShowing) {
                loadingDialogCanCancel!!.dismiss()
            }
        }
        // This only cancels requests that were tagged with this activity instance.
        OkGo.getInstance().cancelTag(this)
    }

    override fun onResume() {
        super.onResume()
        // When switching activities, the old one pauses before the new one resumes, so the flag
        // ends up true.
        MyApplication.instance().setRunForeground(true)
    }

    override fun onPause() {
        super.onPause()
        MyApplication.instance().setRunForeground(false)
    }

    /**
     * 是否显示主页返回键
     */
    fun setBack(show: Boolean) {
        this.show = show
    }

    /**
     * The getter is renamed for the JVM because getContext() below already takes that signature.
     */
    @get:JvmName("getContextValue")
    var context: Activity? = null
    fun getContext(): Activity? = context

    open fun getBaseLat():String{
        // The value comes from StorageAppInfoUtil under key "lat". It throws if called before
        // onCreate has set context.
        return StorageAppInfoUtil.getInfo("lat", context!!)
    }

    open fun getBaseLng():String{
        return StorageAppInfoUtil.getInfo("lng", context!!)
    }
    /**
     * The back key is always consumed, so the default back handling in super never runs. Leaving
     * the screen is up to ViewUtils.overridePendingTransitionBack. Other keys go to super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ViewUtils.overridePendingTransitionBack(this)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
