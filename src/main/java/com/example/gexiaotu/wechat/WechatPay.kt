/*
 * Holds one lazily created instance behind a double-checked lock. startWeChatPay keeps the
 * caller's listener in mPayListener and creates and registers an IWXAPI for the given appId. It
 * then either reports an error at once or hands the PayReq to WeChat. The outcome arrives later
 * through onResp, which gives it to that same listener once and then drops the listener.
 */
package com.example.gexiaotu.wechat

import com.blankj.utilcode.util.Utils
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * Process-wide singleton that sends a WeChat pay request built from the server's prepay order
 * and, when WXPayEntryActivity hands back WeChat's answer through onResp, reports it to the
 * listener given to startWeChatPay.
 */
class WechatPay private constructor() {

    var wXApi: IWXAPI? = null
    private var mPayListener: PayListener? = null

    companion object {
        private var wechatPay: WechatPay? = null

        @get:JvmName("instance")
        val instance: WechatPay?
            get() {
                if (wechatPay == null) {
                    synchronized(WechatPay::class.java) {
                        if (wechatPay == null) {
                            wechatPay = WechatPay()
                        }
                    }
                }
                return wechatPay
            }

        /**
         * Static accessor for Java callers; it returns the same object as instance.
         */
        @JvmStatic
        fun getInstance(): WechatPay? = instance
    }

    fun startWeChatPay(
        appId: String?,
        partnerId: String?,
        prepayId: String?,
        nonceStr: String?,
        timeStamp: String?,
        sign: String?,
        payListener: PayListener?
    ) {
        mPayListener = payListener
        // A new IWXAPI is created for each payment, so the appId of the latest call is the one in
        // use.
        wXApi = WXAPIFactory.createWXAPI(Utils.getApp(), appId)
        wXApi!!.registerApp(appId)
        // When WeChat is missing or too old, the listener hears an error at once and no request is
        // sent.
        if (!wXApi!!.isWXAppInstalled) {
            mPayListener?.onPayError("未安装微信或者微信版本过低")
            return
        }
        val req = PayReq()
        req.appId = appId
        req.partnerId = partnerId
        req.prepayId = prepayId
        // The fixed package value that PayReq carries for app payments.
        req.packageValue = "Sign=WXPay"
        req.nonceStr = nonceStr
        req.timeStamp = timeStamp
        req.sign = sign
        // checkArgs rejects incomplete fields before sending. A false result from sendReq is
        // reported with the same error.
        if (!req.checkArgs() || !wXApi!!.sendReq(req)) {
            mPayListener?.onPayError("微信支付参数错误")
        }
    }

    /**
     * WeChat's pay answer: 0 paid, -2 cancelled by the user, anything else an error.
     */
    fun onResp(errCode: Int, errStr: String?) {
        // With no pending listener the answer is ignored.
        val listener = mPayListener ?: return
        when (errCode) {
            BaseResp.ErrCode.ERR_OK -> listener.onPaySuccess()
            BaseResp.ErrCode.ERR_USER_CANCEL -> listener.onPayCancel()
            else -> listener.onPayError(if (errStr.isNullOrEmpty()) "支付失败" else errStr)
        }
        // Cleared after the first answer, so a repeated answer reaches nobody.
        mPayListener = null
    }
}
