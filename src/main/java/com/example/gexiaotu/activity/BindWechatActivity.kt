/*
 * Binds a WeChat account to the app user through a chain of callbacks. The bind button starts the
 * WeChat login, and the returned code is exchanged at the WeChat OAuth endpoint for a response
 * carrying a unionid, which is then posted to the app server. Only a server status of "1" leads to
 * decrypting its data into NewUserInfo, saving the user fields and opening the home screen. Each
 * step runs only from the previous step's success callback, so a failure stops the chain; only a
 * WeChat login failure shows a toast.
 */
package com.example.gexiaotu.activity

import android.content.Intent

import com.alibaba.fastjson.JSONObject
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.NewUserInfo
import com.example.gexiaotu.model.WechatLoginModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.StorageAppInfoUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.ViewUtils
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.example.gexiaotu.wechat.IWeChatLoginCallbackListener
import com.example.gexiaotu.wechat.WeChatLogin
import kotlinx.android.synthetic.main.activity_bind_wechat.*

/**
 * 微信绑定
 */
class BindWechatActivity: BaseActivity() {
    override fun initData() {

        tv_title.text = "绑定微信"

        iv_back.setOnClickListener {
            finish()
        }


        // The code handed to the success callback is the WeChat authorization code, passed
        // straight on to getWechatLogin.
        bind_wechat_btn.setOnClickListener {
            WeChatLogin.getInstance()!!
                .wechatLogin("YOUR_WECHAT_APP_ID",object :IWeChatLoginCallbackListener{
                    override fun onWechatLoginSuccess(code: String) {
                        getWechatLogin(code)
                    }

                    override fun onWechatLoginFailed(message: String) {
                        ToastUtil.showShort(getContext(),message)
                    }

                })
        }

    }


    /**
     * 获取微信用户授权信息
     */
    fun getWechatLogin(code : String){
        // The code fills the code parameter with grant_type=authorization_code, and the reply is
        // parsed into WechatLoginModel.
        val requestUrl = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
            "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", code)

        OkClient.getInstance()?.get(requestUrl,object :OkClient.EntityCallBack7<WechatLoginModel>(getContext()!!,WechatLoginModel::class.java){
            override fun onSuccess(response: com.lzy.okgo.model.Response<WechatLoginModel>?) {
                super.onSuccess(response)
                val  loginModel = response!!.body()
                loginModel?.let {
                    // A null or empty unionid ends the flow silently, with no message and no
                    // server call.
                    if (!it.unionid.isNullOrEmpty()) {
                        weChatBindingAPP("${it.unionid}")
                    }
                }
            }
        })

    }

    /**
     * 微信绑定APP
     */
    private fun weChatBindingAPP(unionid: String) {
        // Params come from the shared OkClient params instance, so any fields it already holds are
        // sent along with unionid; a null params or context skips the request.
        val params = OkClient.paramsInstance.getParams()
        params?.put("unionid", unionid)
        getContext()?.let { if (params != null) {
            OkClient.getInstance()?.post2(params, "WeChat/WeChatBindingAPP", object : OkClient.EntityCallBack<NewServiceModel>("WeChatBindingAPP", it, NewServiceModel::class.java) {
                override fun onSuccess(response: com.lzy.okgo.model.Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val loginModel: NewServiceModel? = response!!.body()
                        // Any status other than "1" is ignored without feedback; data is decrypted
                        // before being parsed as JSON.
                        loginModel?.let {  if ("1" == it.status) {
                            val json = JSONObject.parseObject(
                                EncryptUtil.httpdecrypt(it.data),
                                NewUserInfo::class.java
                            )
                            // If m_UserInfo is null nothing is saved, yet the home screen still
                            // opens.
                            json.m_UserInfo?.let { it1 -> saveUserData(it1) }
                            goMainActivity()
                        } }
                }
            }) }
        }
    }

    fun goMainActivity() {
        val intent = Intent()
        intent.setClass(getContext()!!, UserHomeActivity::class.java)
        intent.putExtra("fromLogin", true)
        //关键的一句，将新的activity置为栈顶
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        ViewUtils.overridePendingTransitionComeFinish(getContext()!!)
    }

    // shop_id is always stored as an empty string and user as "1", while uid, token and u_sj come
    // from the server's user info.
    fun saveUserData(item: NewUserInfo.MUserInfoBean) {
        StorageAppInfoUtil.putInfo(getContext(), "uid", item.id)
        StorageAppInfoUtil.putInfo(getContext(), "token", item.token)
        StorageAppInfoUtil.putInfo(getContext(), "shop_id", "")
        StorageAppInfoUtil.putInfo(getContext(), "user", "1")
        StorageAppInfoUtil.putInfo(getContext(), "u_sj", item.u_sj)
    }

    override fun initLayout(): Int {
        return R.layout.activity_bind_wechat
    }

}
