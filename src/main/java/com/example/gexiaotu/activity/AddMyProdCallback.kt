/*
 * Handles the server reply to a store submission. When the body reports status "1", it shows a
 * success toast, posts an AddShopEvent on the default EventBus and closes the AddStoreActivity.
 * Any other status, or a null body, leaves the screen open and shows nothing.
 */
package com.example.gexiaotu.activity

import android.app.Activity
import android.content.Context
import com.example.gexiaotu.event.AddShopEvent
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import org.greenrobot.eventbus.EventBus

class AddMyProdCallback(
    s: String,
    s1: String,
    l: List<*>,
    context: Context,
    aClass: Class<*>,
    private val hostActivity: Activity,
    private val activity: AddStoreActivity,
    private val params: HttpParams,
    private val method: String
) : OkClient.EntityCallBack4<NewServiceModel>(s, s1, l, context, aClass) {
    override fun onSuccess(response: Response<NewServiceModel>?) {
        super.onSuccess(response)
        val newServiceModel = response!!.body()
        if (newServiceModel != null && "1" == newServiceModel.status) {
            ToastUtil.showShort(activity.context, "提交成功")
            // The event is posted before finish(), so subscribers still hear about the new store
            // after this screen closes.
            EventBus.getDefault().post(AddShopEvent())
            activity.finish()
        }
    }
}
