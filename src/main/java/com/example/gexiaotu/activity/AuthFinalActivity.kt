/*
 * Shows the user's stored verification details. The screen requests them once from
 * "UserInfo/GetUserAuthInfo" during initData. The response's data field is decrypted with
 * EncryptUtil.httpdecrypt, parsed into AuthFinalModel with fastjson, and its real name and ID
 * number are written to the two text views.
 */
package com.example.gexiaotu.activity

import com.alibaba.fastjson.JSONObject
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.AuthFinalModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_auth_final.*

class AuthFinalActivity : BaseActivity() {

    /**
     * 布局
     */
    override fun initLayout(): Int {
        return R.layout.activity_auth_final
    }

    /**
     * 初始化
     */
    override fun initData() {
        tv_title.text = "实名认证"

        // The request is sent once per creation, and the labels are filled asynchronously when the
        // callback runs; there is no retry or refresh.
        loadData()

        // 返回
        iv_back.setOnClickListener {
            finish()
        }

    }

    /**
     * 加载认证信息
     */
    private fun loadData(){
        val paramsInstance = OkClient.getParamsInstance()
        val params = paramsInstance.params
        val context = context
        if (context != null) {
            params?.let {
                val instance = OkClient.getInstance()
                instance?.post2(it,"UserInfo/GetUserAuthInfo",object : OkClient.EntityCallBack<NewServiceModel>("GetUserAuthInfo",context,NewServiceModel::class.java){
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val body = response!!.body()
                        if (body != null) {
                            // Only status "1" fills the labels; otherwise they keep whatever the
                            // layout shows.
                            if ("1" == body.status) {
                                // The payload arrives encrypted in data, so it must be decrypted
                                // before it can be parsed as AuthFinalModel JSON.
                                val fromJson = JSONObject.parseObject(EncryptUtil.httpdecrypt(body.data), AuthFinalModel::class.java)
                                tv_name.text = fromJson.realName
                                tv_id_card.text = fromJson.idCardNum
                            }
                        }
                    }
                })
            }
        }
    }

}
