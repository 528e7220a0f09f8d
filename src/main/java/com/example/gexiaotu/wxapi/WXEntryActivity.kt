/*
 * Receives results that WeChat sends back to the app and dispatches them through an SDK handle,
 * which calls onResp. A successful response of any type posts a ShareEvent. An authorization
 * response is handed to WeChatLogin only when its state equals the saved authState and its errCode
 * is ERR_OK. The activity finishes after every response.
 */
package com.example.gexiaotu.wxapi

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import com.example.gexiaotu.event.ShareEvent
import com.example.gexiaotu.myUtils.ShareResultListener
import com.example.gexiaotu.wechat.WeChatLogin
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.greenrobot.eventbus.EventBus

class WXEntryActivity: FragmentActivity(), IWXAPIEventHandler {
    private var api: IWXAPI? = null
    private var shareResultListener: ShareResultListener? = null
    private var resp: SendAuth.Resp? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This local handle is used only when WeChatLogin has no handle of its own.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
        api?.registerApp("YOUR_WECHAT_APP_ID")
        // Only one of this api and WeChatLogin's wXApi dispatches the intent here, so onResp runs
        // once per intent.
        if (WeChatLogin.instance?.wXApi == null) api?.handleIntent(getIntent(), this)
        // When WeChatLogin has no handle, the activity finishes right after the fallback dispatch
        // above.
        if (WeChatLogin.instance !=null){
            if (WeChatLogin.instance!!.wXApi != null ){
                WeChatLogin.instance!!.wXApi!!.handleIntent(getIntent(),this)
            }else{
                finish()
            }
        }else{
            finish()
        }
    }

    fun setShareResultListener(listener: ShareResultListener) {
        this.shareResultListener = listener
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that getIntent below returns the new result and not the
        // one that first launched the activity.
        setIntent(intent)
        if (WeChatLogin.instance?.wXApi == null) api?.handleIntent(getIntent(), this)
        if (WeChatLogin.instance !=null){
            WeChatLogin.instance!!.wXApi!!.handleIntent(getIntent(),this)
        }
    }


    override fun onResp(baseResp: BaseResp?) {
        // This is checked before the type, so a successful login response also posts a ShareEvent.
        if (baseResp != null && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(ShareEvent())
        }


        // 登录回调（授权请求类型为 1）
        if (baseResp!!.getType() == 1) {
            resp = baseResp as SendAuth.Resp
            val login = WeChatLogin.instance
            if (login != null){
                val expectedState = login.authState
                // A null saved state never matches. State is cleared before errCode is checked, so
                // a cancelled or denied login consumes the token without notifying the listener.
                if (expectedState != null && expectedState == resp!!.state) {
                    login.authState = null
                    if (resp!!.errCode == BaseResp.ErrCode.ERR_OK) {
                        login.onResp(resp!!.code.toString(), resp!!.errStr)
                    }
                }
            }
        }
        // Runs for every response, including ones that do not match.
        finish()
    }

    /**
     * Requests coming from WeChat are ignored.
     */
    override fun onReq(baseReq: BaseReq?) {}
}
