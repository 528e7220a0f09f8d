package com.example.gexiaotu.wechat

/**
 * Result of a WeChat authorization started by WeChatLogin.wechatLogin.
 */
interface IWeChatLoginCallbackListener {
    /** The authorization code WeChat returned. */
    fun onWechatLoginSuccess(code: String)

    /** Why no code could be obtained (e.g. WeChat missing). */
    fun onWechatLoginFailed(message: String)
}
