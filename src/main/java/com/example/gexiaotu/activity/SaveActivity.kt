/*
 * Shows a stored-value summary screen with three tool buttons that open the list, next and code
 * screens. After wiring those buttons, initData fetches the totals once through getUserStoreSum.
 * That request posts the shared params to UserStore/GetUserStoreSum, decrypts the returned data,
 * parses it with Gson into a SaveInfoModel and writes the amount left, today's amount and the
 * total amount into three text views.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.SaveInfoModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_save.*

class SaveActivity:BaseActivity() {
    override fun initLayout(): Int {
        return R.layout.activity_save;
    }

    override fun initData() {
        iv_back.setOnClickListener {
            finish()
        }

        iv_tool_1.setOnClickListener {
            startActivity(Intent(context,SaveListActivity::class.java))
        }

        iv_tool_2.setOnClickListener {
            startActivity(Intent(context,SaveNextActivity::class.java))
        }

        iv_tool_3.setOnClickListener {
            startActivity(Intent(context,SaveCodeActivity::class.java))
        }

        // The totals are requested only after every listener is set, once per initData call.
        getUserStoreSum()
    }

    private fun getUserStoreSum(){
        val paramInstance= OkClient.paramsInstance
        val params= paramInstance.params;
        val activity = context
        // Without a context or a params map the request is skipped silently, and the three text
        // views keep their layout values.
        if(activity!=null&&params!=null){
            OkClient.instance?.post(params,"UserStore/GetUserStoreSum",
                object : OkClient.EntityCallBack<NewServiceModel>(
                    "GetUserStoreSum",
                    activity,
                    NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: com.lzy.okgo.model.Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val result=response!!.body()
                        // For an empty body or any status other than "1", this override leaves the
                        // views unchanged.
                        if(result!=null&&"1".equals(result.status)){
                            val data=result.data
                            // the server sends the totals encrypted
                            val decryptStr= EncryptUtil.httpdecrypt(data)
                            // The decrypted string must be JSON that fits SaveInfoModel. Its
                            // amount fields are shown as they come, without number formatting.
                            val saveInfoModel = Gson().fromJson(decryptStr, SaveInfoModel::class.java)
                            tv_day_money1.text=saveInfoModel.amount_left

                            tv_day_money2.text=saveInfoModel.amount_today

                            tv_day_money3.text=saveInfoModel.amount_total
                        }
                    }

                }
            )
        }
    }

}
