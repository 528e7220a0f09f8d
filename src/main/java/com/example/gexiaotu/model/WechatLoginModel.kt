package com.example.gexiaotu.model

/**
 * 微信 sns/oauth2/access_token 的返回
 */
class WechatLoginModel {
    var unionid: String? = null
}
