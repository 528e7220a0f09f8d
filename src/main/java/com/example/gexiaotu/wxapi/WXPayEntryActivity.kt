/*
 * Passes WeChat payment and mini-program results back to the app through WechatPay's SDK handle.
 * Payment results are forwarded as errCode and errStr to WechatPay.onResp, after which the
 * activity finishes. Mini-program launch results are only logged, and the activity stays open.
 */
package com.example.gexiaotu.wxapi

import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.fragment.app.FragmentActivity

import com.example.gexiaotu.wechat.WechatPay
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXPayEntryActivity : FragmentActivity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (WechatPay.instance !=null){
            if (WechatPay.instance!!.wXApi !=null){
                WechatPay.instance!!.wXApi!!.handleIntent(getIntent(), this)
            }
        }else{
            finish()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Makes getIntent return the newly delivered intent before it is dispatched.
        setIntent(intent)
        if (WechatPay.instance !=null){
            WechatPay.instance!!.wXApi!!.handleIntent(getIntent(), this)
        }
    }

    override fun onReq(baseReq: BaseReq) {
    }

    override fun onResp(baseResp: BaseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (WechatPay.instance !=null){
                WechatPay.instance!!.onResp(baseResp.errCode, baseResp.errStr)
                // Finishing depends on WechatPay.instance being non-null when the result arrives.
                finish()
            }
        }else if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            // The cast matches the type check above; extMsg holds the data the mini program
            // returned.
            val launchMiniProResp: WXLaunchMiniProgram.Resp = baseResp as WXLaunchMiniProgram.Resp
            val extraData: String? = launchMiniProResp.extMsg
            // Message, error string and code are joined with no separators.
            Log.i("lll", "content="+extraData+launchMiniProResp.errStr+launchMiniProResp.errCode);
        }
    }

}
