/*
 * Runs the real-name verification form: the user's name and ID card number are checked only for
 * being non-empty, then posted to "UserInfo/RealIdAuth". A success status opens AuthFinalActivity,
 * broadcasts an AuthEvent on the default EventBus and closes this screen. The click handler in
 * initData drives the whole flow, and realIdAuth performs the request.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.AuthEvent
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_auth.*
import org.greenrobot.eventbus.EventBus

class AuthActivity : BaseActivity() {

    /**
     * 布局
     */
    override fun initLayout(): Int {
        return R.layout.activity_auth
    }

    override fun initData() {
        tv_title.text = "实名认证"

        // 返回
        iv_back.setOnClickListener {
            finish()
        }

        // 点击提交
        btn_confirm.setOnClickListener {
            // 验证名字
            if (et_name.text.isEmpty()){
                // Only emptiness is checked, so any non-empty text, even if badly formed, is sent
                // to the server as is.
                ToastUtil.showShort(context,"姓名不能为空")
                return@setOnClickListener
            }
            // 验证身份证号
            if (et_id.text.isEmpty()){
                ToastUtil.showShort(context,"身份证号不能为空")
                return@setOnClickListener
            }

            // Reached only when both fields are non-empty, because each failed check returns from
            // the click lambda before this line.
            realIdAuth()

        }
    }

    /**
     * 实名认证
     */
    private fun realIdAuth() {
        // Both values go into the shared OkClient parameter object under the keys the endpoint
        // expects; if that object has no params, nothing is sent.
        val paramsInstance = OkClient.getParamsInstance()
        val params = paramsInstance.params
        if (params != null) {
            params.put("IdCardNum", et_id.text.toString())// (必须)身份证号
        }
        if (params != null) {
            params.put("realName", et_name.text.toString())// (必须)用户真实姓名
        }
        val context = context
        if (context != null) {
            params?.let {
                val instance = OkClient.getInstance()
                instance?.post2(it,"UserInfo/RealIdAuth",object : OkClient.EntityCallBack<NewServiceModel>("RealIdAuth",context,
                    NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val serviceModel = response!!.body()
                        if (serviceModel != null) {
                            // Only status "1" counts as success; a null body or any other status
                            // leaves the user on this form with no message from this callback.
                            if ("1" == serviceModel.status) {
                                ToastUtil.showShort(this@AuthActivity.context,"认证成功")
                                // Order on success: open the result screen, notify any EventBus
                                // subscribers with AuthEvent, then finish so that Back does not
                                // return to the form.
                                startActivity(Intent(this@AuthActivity.context,AuthFinalActivity::class.java))
                                EventBus.getDefault().post(AuthEvent())
                                finish()
                            }
                        }
                    }
                })
            }
        }
    }



    /**
     * 注销事件订阅
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

}
