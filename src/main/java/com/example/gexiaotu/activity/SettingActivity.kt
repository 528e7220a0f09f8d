/*
 * Settings screen that shows the app version and two push switches, and links to logout, password
 * change, cache clearing, account cancellation and the agreement pages. initData loads the user
 * info, which fills flag_push and flag_push_account and draws both switch images. Tapping a switch
 * posts the opposite flag to the server. On status "1" the reply triggers getUserInfo again, so
 * the images always come from the server's values and not from the value just sent. The main push
 * switch also turns JPush on or off on the device.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.view.View
import cn.jpush.android.ups.JPushUPSManager
import cn.jpush.android.ups.TokenResult
import cn.jpush.android.ups.UPSTurnCallBack
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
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
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : BaseActivity(), View.OnClickListener {
    // Holds the server's push flag as text, where "1" means on. It stays empty until getUserInfo
    // succeeds, so a tap before then counts as off and sends "1".
    var flag_push = ""
    // Same convention for the arrival notification flag, set only by getUserInfo.
    var flag_push_account = ""
    override fun initData() {
        tv_title.setText("设置")

        var info =
            context?.packageManager?.getPackageInfo(context?.packageName.toString(), 0)
        version_tv.setText("v${info?.versionName}")

        switcher.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only switching off asks for confirmation. Switching on posts "1" straight away.
                if (flag_push == "1") {
                    ViewUtils.showTipsDialog(context,true,"推送通知关闭后，到账通知也将接收不到",object :
                        ViewUtils.OnTipsDialogClickCallback{
                        override fun clickOk() {

                            editPushflag("0")
                        }
                    })
                } else {
                    editPushflag("1")
                }

            }
        })

        switcher2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // No confirmation here. "1" sends "0", and any other value, including the empty
                // start value, sends "1".
                editPushflagAccount(if (flag_push_account == "1") "0" else "1")

            }
        })

        getUserInfo()

    }

    // Handles clicks by view id for views that use this activity as their listener. Ids not listed
    // are ignored.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_back -> {
                finish()
            }

            R.id.exit_tv -> { //退出登录
                ViewUtils.showTipsDialog(context, true, "确定退出登录吗？", object :
                    ViewUtils.OnTipsDialogClickCallback {
                    override fun clickOk() {
                        // Stored keys are cleared before LoginActivity starts. NEW_TASK together
                        // with CLEAR_TASK removes this and every earlier activity from the task,
                        // so Back cannot return to the signed-in screens.
                        StorageAppInfoUtil.clearKey(context!!)
                        val intent = Intent(context, LoginActivity::class.java)
                        intent.setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK
                                    or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        )
                        startActivity(intent)
                    }
                })

            }

            R.id.ll_password -> { //修改密码
                startActivity(
                    Intent(context, EditPasswordActivity::class.java).putExtra(
                        "type",
                        "shop"
                    )
                )
            }

            R.id.rl_clear_cache -> { //清除缓存
                // The toast is shown right after clearAllCache returns, without checking any
                // result.
                DataCleanManager.clearAllCache(context)
                ToastUtil.showShort(context, "清理成功")
            }

            R.id.ll_account -> { //注销
                startActivity(Intent(context, LogoutActivity::class.java))
            }

            R.id.ll_register -> { //用户协议
                startActivity(
                    Intent(context, X5WebViewActivity::class.java)
                        .putExtra("url", Constant.register_url)
                        .putExtra("title", "用户协议")
                )
            }

            R.id.ll_ys -> { //隐私政策
                startActivity(
                    Intent(context, X5WebViewActivity::class.java)
                    .putExtra("url", Constant.ruler_url)
                    .putExtra("title", "隐私政策")
                )
            }

        }
    }

    fun getUserInfo() {
        // If OkClient gives no params, nothing is posted and the switches keep their current
        // images.
        var params = OkClient.paramsInstance.params
        context?.let {
            if (params != null) {
                OkClient.instance?.post(params,"Agent/GetUserInfo",
                    object : OkClient.EntityCallBack<NewServiceModel>("GetUserInfo", context!!, NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel>) {
                            super.onSuccess(response)
                            var bean = response.body()
                            // Only status "1" is read. The payload in data is decrypted with
                            // EncryptUtil.httpdecrypt before Gson parses it into UserInfo. A
                            // missing m_UserInfo throws because of the !! on the next lines.
                            if ("1" == bean?.status) {
                                val gson = Gson()
                                var data = EncryptUtil.httpdecrypt(bean.data)
                                var retBody = gson.fromJson(data, UserInfo::class.java)
                                flag_push = retBody.m_UserInfo!!.flag_push.toString()
                                flag_push_account = retBody.m_UserInfo!!.flag_push_account.toString()

                                // switch_2 is drawn for "1" and switch_1 for any other value. For
                                // example, flag_push "0" shows switch_1.
                                switcher.setImageResource(
                                    if (flag_push == "1") R.mipmap.switch_2 else R.mipmap.switch_1
                                )

                                switcher2.setImageResource(
                                    if (flag_push_account == "1") R.mipmap.switch_2 else R.mipmap.switch_1
                                )
                            }
                        }
                    })
            }
        }
    }

    //推送
    fun editPushflag(flag:String) {
        // The dialog is dismissed in onSuccess, or by OkClient when the call fails.
        getLoadingDialog()?.show()
        // Adds flag_push to the params from OkClient before posting to Agent/EditPushflag.
        var params = OkClient.paramsInstance.params
        params?.put("flag_push",flag)
        context?.let {
            if (params != null) {
                OkClient.instance?.post(params,"Agent/EditPushflag",
                    object : OkClient.EntityCallBack<NewServiceModel>("EditPushflag", context!!, NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel>) {
                            super.onSuccess(response)
                            // The dialog is closed before the status is checked, so it also closes
                            // when the server refuses the change.
                            getLoadingDialog()?.dismiss()
                            var bean = response.body()
                            if ("1" == bean?.status) {
                                // The device's JPush state is changed only after the server
                                // accepts the flag. Both callbacks ignore the TokenResult.
                                if (flag == "1"){
                                    JPushUPSManager.turnOnPush(context, object : UPSTurnCallBack {
                                        override fun onResult(tokenResult: TokenResult) {
                                        }
                                    })
                                }else{
                                    JPushUPSManager.turnOffPush(context, object : UPSTurnCallBack {
                                        override fun onResult(tokenResult: TokenResult) {

                                        }
                                    })
                                }

                                // Re-reads the user info so flag_push and the switch image match
                                // what the server now stores.
                                getUserInfo()
                            }
                        }
                    })
            }
        }
    }

    //到账
    private fun editPushflagAccount(flag:String) {
        // Same request pattern as editPushflag, but for flag_push_account and without any JPush
        // call.
        getLoadingDialog()?.show()
        var params = OkClient.paramsInstance.params
        params?.put("flag_push_account",flag)
        context?.let {
            if (params != null) {
                OkClient.instance?.post(params,"Agent/EditPushflagAccount",
                    object : OkClient.EntityCallBack<NewServiceModel>("EditPushflagAccount", context!!, NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel>) {
                            super.onSuccess(response)
                            getLoadingDialog()?.dismiss()
                            var bean = response.body()
                            // A status other than "1" leaves flag_push_account and switcher2
                            // unchanged, so the switch keeps its old state.
                            if ("1" == bean?.status) {
                                getUserInfo()
                            }
                        }
                    })
            }
        }
    }


    // Layout that supplies the views used here, such as switcher, switcher2 and version_tv.
    override fun initLayout(): Int {
        return R.layout.activity_setting
    }
}
