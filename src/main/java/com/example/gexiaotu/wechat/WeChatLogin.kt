/*
 * Keeps one shared login object holding a WeChat SDK handle, the caller's login listener and the
 * state token of the pending authorization request. wechatLogin registers the app id, checks that
 * WeChat is installed and new enough, then either reports failure to the listener or sends an
 * authorization request carrying a fresh random state. WXEntryActivity later matches the returned
 * state against authState and calls onResp, which passes the result to the listener. init must run
 * before checkWx or sendReq, since both dereference wXApi.
 */
package com.example.gexiaotu.wechat

import android.content.pm.PackageManager
import android.util.Log

import java.security.SecureRandom

import com.blankj.utilcode.util.Utils
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WeChatLogin private constructor() {

    var wXApi: IWXAPI? = null
    var mWechatLoginCallbackListener: IWeChatLoginCallbackListener? = null
    var authState: String? = null

    companion object {
        private var wechatPay: WeChatLogin? = null
        /**
         * Creates the object on first access; the null check is repeated inside the lock so two
         * threads that both pass the outer check still end up sharing one object.
         */
        val instance: WeChatLogin?
            get() {
                if (wechatPay == null) {
                    synchronized(WeChatLogin::class.java) {
                        if (wechatPay == null) {
                            wechatPay = WeChatLogin()
                        }
                    }
                }
                return wechatPay
            }

        /**
         * The property getter already takes the JVM name getInstance, so this function is renamed
         * for Java callers to avoid a signature clash.
         */
        @JvmName("getInstanceOrNull") fun getInstance(): WeChatLogin? = instance
    }

    /**
     * Each call builds a new handle and replaces the old one, so the last registered app id wins.
     */
    fun init(appId: String?) {
        wXApi = WXAPIFactory.createWXAPI(
            Utils.getApp(), null
        )
        //注册微信id
        wXApi!!.registerApp(appId)
    }

    /**
     * 微信授权登录
     */
    fun wechatLogin(
        appId: String?,
        wechatLoginCallbackListener: IWeChatLoginCallbackListener
    ) {
        mWechatLoginCallbackListener = wechatLoginCallbackListener
        // Must come before checkWx, which reads wXApi.
        init(appId)
        //1、判断是否安装了微信和微信版本
        if (!checkWx()) { //false
            if (mWechatLoginCallbackListener != null) { //微信登录失败回调
                mWechatLoginCallbackListener!!.onWechatLoginFailed("未安装微信或者微信版本过低")
            }
            return
        }
        //2、发送sdk微信授权请求
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        val state = generateState()
        // Saved before sending so the response can be matched; WXEntryActivity clears it on a
        // match, so a repeated response with the same state is ignored.
        authState = state
        req.state = state
        wXApi!!.sendReq(req)
    }

    private fun generateState(): String {
        val bytes = ByteArray(16)
        SecureRandom().nextBytes(bytes)
        // Each of the 16 bytes becomes two lowercase hex digits, giving 32 characters; a byte of
        // 10 gives "0a" and a byte of -1 gives "ff".
        return bytes.joinToString("") { "%02x".format(it) }
    }

    /**
     * 微信授权回调，将授权码交给登录回调
     */
    fun onResp(error_code: String?, message: String?) {
        Log.e("RetrofitManager", "resp.code==$error_code")
        // WXEntryActivity calls this only after the state matches and errCode is ERR_OK; its
        // argument is the authorization code turned into a string.
        if (mWechatLoginCallbackListener != null) {
            mWechatLoginCallbackListener!!.onWechatLoginSuccess(error_code!!)
        }
    }

    /**
     * The checks short-circuit, so the package scan runs first and the version check runs only
     * when the earlier checks pass.
     */
    private fun checkWx(): Boolean {
        // 微信版本需满足最低 API 要求
        return (isWeixinAvilible
                && wXApi!!.isWXAppInstalled
                && wXApi!!.wxAppSupportAPI >= 570425345)
    }

    private val isWeixinAvilible: Boolean
        /**
         * 判断微信是否安装
         */
        private get() = appIsAvilible("com.tencent.mm")

    /**
     * 判断指定包名的应用是否安装
     */
    private fun appIsAvilible(packageName: String): Boolean {
        val packageManager: PackageManager = Utils.getApp().getPackageManager()
        // 获取所有已安装程序的包信息
        val pinfo = packageManager.getInstalledPackages(0)
        if (pinfo != null) {
            for (i in pinfo.indices) {
                if (pinfo[i].packageName == packageName) return true
            }
        }
        return false
    }
}
