/*
 * Callback for the switch-current-shop request. onSuccess only calls the base EntityCallBack, so
 * this class neither reads the response body nor updates any screen.
 */
package com.example.gexiaotu.activity

import android.app.Activity
import android.content.Context

import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response

class EditCurrentShopCallback(s: String, context: Context, c: Class<*>?, var activity: Activity) :
    OkClient.EntityCallBack<NewServiceModel>(s, context, c as Class<NewServiceModel>) {

    override fun onSuccess(response: Response<NewServiceModel>?) {
        super.onSuccess(response)

    }
}
