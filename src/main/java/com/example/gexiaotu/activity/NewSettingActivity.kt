/*
 * Shows a settings screen whose push switch mirrors a `flag_push` value fetched from the server.
 * Tapping the switch posts the opposite value, then turns JPush UPS push on or off and fetches the
 * flag again so the image follows what the server stored. Other rows open password, agreement,
 * privacy and logout screens, clear the cache, or log out to a cleared login task. A
 * merchant-switch request stores the returned uid, token and shop_id with user "0", then restarts
 * at HomeActivity. Every request goes through `OkClient.post2` with parameters from
 * `paramsInstance`, and only a response whose status is "1" is decrypted by
 * `EncryptUtil.httpdecrypt` and parsed by Gson.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.jpush.android.ups.JPushUPSManager
import cn.jpush.android.ups.TokenResult
import cn.jpush.android.ups.UPSTurnCallBack

import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.NewUserInfo
import com.example.gexiaotu.model.UserInfo
import com.example.gexiaotu.myUtils.Constant
import com.example.gexiaotu.myUtils.DataCleanManager
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.StorageAppInfoUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.ViewUtils
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response

class NewSettingActivity : BaseActivity(), View.OnClickListener {
    /**
     * The last push flag read from the server, kept as text where "1" means on. It stays empty
     * until `loadData` succeeds, so a tap before then takes the else branch and sends "1".
     */
    var flag_push = ""
    override fun initData() {
        val tv_title = findViewById<TextView>(R.id.tv_title)
        tv_title.text = "设置"


        // Package info is used only for the version label. If it is null, the label becomes
        // "vnull", because string concatenation prints null.
        val info =
            context?.getPackageManager()?.getPackageInfo(context?.getPackageName().toString(), 0)
        findViewById<ImageView>(R.id.switcher).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Turning push off goes through a confirmation dialog warning that arrival
                // notifications stop too. Turning it on posts "1" at once.
                if (flag_push.equals("1")) {
                    ViewUtils.showTipsDialog(context, true,
                        "推送通知关闭后，到账通知也将接收不到",
                        object : ViewUtils.OnTipsDialogClickCallback {
                            override fun clickOk() {
                                editPushflag("0")
                            }
                        })
                } else {
                    editPushflag("1")
                }
            }
        })
        val version_tv = findViewById<TextView>(R.id.version_tv)
        version_tv.text = "v" + info?.versionName
        // The initial fetch sets `flag_push` and picks the switch image, replacing the default
        // state.
        loadData()
    }

    /**
     * Fetches the user info and updates `flag_push` and the switch image. It is called from
     * `initData` and again after every successful `editPushflag`, so the screen always re-reads
     * the server value.
     */
    fun loadData() {
        val params = OkClient.paramsInstance.getParams()
        if (context != null && params != null) {
            OkClient.instance?.post2(params, "LoginRegist/GetUserInfo",
                object : OkClient.EntityCallBack<NewServiceModel>("GetUserInfo", context!!, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val model = response!!.body()
                        // Only status "1" is used. Any other status, or an empty body, leaves
                        // `flag_push` and the image as they were.
                        if (model != null && "1" == model.status) {
                            val result = EncryptUtil.httpdecrypt(model.data)
                            val user = Gson().fromJson(result, NewUserInfo::class.java)
                            // The flag goes through `toString`, so a numeric 1 from Gson becomes
                            // "1" and compares equal in the string checks.
                            flag_push = user.m_UserInfo!!.flag_push.toString()
                            // For example, "1" shows `switch_2`, and "0" or any other text shows
                            // `switch_1`.
                            findViewById<ImageView>(R.id.switcher).setImageResource(if ("1" == flag_push) R.mipmap.switch_2 else R.mipmap.switch_1)
                        }
                    }
                })
        }
    }

    /**
     * Posts the requested push flag to the server. Only after the server accepts it does the local
     * JPush state change to match.
     */
    fun editPushflag(flag: String) {
        // The loading dialog is shown before the request and dismissed in `onSuccess`.
        var loading=getLoadingDialog()
        if (loading!=null)
        {
            loading.show()
        }
        val params = OkClient.paramsInstance.getParams()
        if (params != null) {
            // The flag is added to the same parameters object that is passed to `post2` below.
            params.put("flag_push", flag)
        }
        if (context != null && params != null) {
            OkClient.instance?.post2(params, "UserInfo/EditPushflag",
                object : OkClient.EntityCallBack<NewServiceModel>("EditPushflag", context!!, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        var loading=getLoadingDialog()
                        if (loading!=null)
                        {
                            loading?.dismiss()
                        }
                        val model = response!!.body()
                        if (model != null && "1" == model.status) {
                            // The flag argument picks turnOn or turnOff. Both callbacks ignore the
                            // `TokenResult`, so local push state is not checked against the
                            // server.
                            if (flag == "1") {
                                JPushUPSManager.turnOnPush(this@NewSettingActivity.context, object : UPSTurnCallBack {
                                    override fun onResult(result: TokenResult?) {

                                    }

                                })
                            } else {
                                JPushUPSManager.turnOffPush(this@NewSettingActivity.context, object : UPSTurnCallBack {
                                    override fun onResult(result: TokenResult?) {

                                    }

                                })
                            }
                            // The flag is re-fetched rather than set from `flag`, so `flag_push`
                            // and the image show what the server now holds.
                            loadData()
                        }
                    }
                })
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_new_setting
    }

    /**
     * Dispatches clicks by view id. Ids not listed here do nothing.
     */
    override fun onClick(v: View?) {
        when(v?.id)
        {
            R.id.ll_back->{finish()}
            R.id.ll_userinfo->{goUserInfo()}
            R.id.ll_logout->{startActivity(Intent(context, UserLogoutActivity::class.java))}
            // The password editor gets the extra type "user".
            R.id.ll_password->{
                startActivity(
                    Intent(context, EditPasswordActivity::class.java).putExtra(
                        "type",
                        "user"
                    )
                )}
            R.id.ll_pay_password->{startActivity(Intent(context, SetPayPasswordActivity::class.java))}
            // Both agreement rows open `X5WebViewActivity` with a url from `Constant` and a title
            // extra.
            R.id.ll_user_xy->{startActivity(
                Intent(
                    context,
                    X5WebViewActivity::class.java
                ).putExtra("url", Constant.register_url).putExtra("title", "用户协议")
            )}
            R.id.ll_ys->{startActivity(
                Intent(
                    context,
                    X5WebViewActivity::class.java
                ).putExtra("url", Constant.ruler_url).putExtra("title", "隐私政策")
            )}
            // The cache is cleared synchronously before the success toast appears.
            R.id.rl_clear_cache->{DataCleanManager.clearAllCache(context)
                ToastUtil.showShort(context, "清理成功")}
            R.id.exit_tv->{ViewUtils.showTipsDialog(context, true, "确定退出登录吗？",

                object : ViewUtils.OnTipsDialogClickCallback {
                    override fun clickOk() {
                        // Stored keys are cleared before LoginActivity starts. `NEW_TASK` together
                        // with `CLEAR_TASK` removes this screen and the rest of the task, so Back
                        // cannot return to a logged-in screen.
                        StorageAppInfoUtil.clearKey(context!!)
                        val intent = Intent(context, LoginActivity::class.java)
                        intent.flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                    }
                })}
        }
    }
    /**
     * Asks the server whether this account has a merchant side, and offers to switch to it.
     */
    private fun goUserInfo() {
        val params = OkClient.paramsInstance.getParams()

        if (context != null && params != null) {
            OkClient.instance?.post2(params, "LoginRegist/GoAgentInfo",
                object : OkClient.EntityCallBack<NewServiceModel>("GoAgentInfo", context!!, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val model = response!!.body()
                        if (model != null && "1" == model.status) {

                            val result = EncryptUtil.httpdecrypt(model.data)
                            val user = Gson().fromJson(result, UserInfo::class.java)

                            // Only `isExist` equal to "1` shows the dialog, and any other value
                            // ends the flow silently.
                            if (user.isExist().equals("1")) {
                                ViewUtils.showTipsDialog(this@NewSettingActivity.context, true, "确定要切换成商家端吗？",
                                    object : ViewUtils.OnTipsDialogClickCallback {
                                        override fun clickOk() {
                                            // The merchant uid, token and shop_id overwrite the
                                            // stored values. "user" is set to "0" before
                                            // HomeActivity starts. A null field from the response
                                            // is passed to `putInfo` as it is.
                                            StorageAppInfoUtil.putInfo(
                                                this@NewSettingActivity.context,
                                                "uid",
                                                user.m_UserInfo?.id
                                            )
                                            StorageAppInfoUtil.putInfo(
                                                this@NewSettingActivity.context,
                                                "token",
                                                user.m_UserInfo?.token
                                            )
                                            StorageAppInfoUtil.putInfo(
                                                this@NewSettingActivity.context,
                                                "shop_id",
                                                user.m_UserInfo?.shop_id
                                            )
                                            StorageAppInfoUtil.putInfo(
                                                this@NewSettingActivity.context,
                                                "user",
                                                "0"
                                            )

                                            // Clearing the task drops the current screens, so the
                                            // app restarts at HomeActivity with the newly stored
                                            // values.
                                            val intent = Intent(this@NewSettingActivity.context, HomeActivity::class.java)
                                            intent.flags =
                                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                            startActivity(intent)
                                        }
                                    })

                            }
                        }
                    }
                })
        }
    }
}
