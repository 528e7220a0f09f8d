/*
 * Handles the response to the voucher page request made by MyCouponsLogsActivity, writing results
 * straight into that activity's fields. On status "1" it decrypts the data field, parses it with
 * Gson into MyCouponsListModel items, appends them to owner.mList and refreshes the adapter with
 * the whole list. On any other status, or on a network error, it replaces owner.count with the
 * result of failPage.
 */
package com.example.gexiaotu.activity

import android.app.Activity
import android.content.Context
import com.example.gexiaotu.model.MyCouponsListModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response

class MyCouponsLogsCallback(tag: String, context: Context, aClass: Class<NewServiceModel>, host: Activity, owner: MyCouponsLogsActivity, requestParams: HttpParams) : OkClient.EntityCallBack<NewServiceModel>(tag, context, aClass) {
    private val owner: MyCouponsLogsActivity = owner
    private val hostActivity: Activity = host
    private val requestParams: HttpParams = requestParams
    override fun onSuccess(response: Response<NewServiceModel>?) {
        super.onSuccess(response)
        owner.loadingDialog?.dismiss()
        if (response!!.body() != null && "1" == response.body().status) {
            val data = EncryptUtil.httpdecrypt(response.body().data)
            val list = Gson().fromJson(data, Array<MyCouponsListModel>::class.java).toMutableList()
            // A full page means exactly 10, the pageCount the request sends; a shorter page stops
            // further load-more.
            owner.start = list.size == 10
            owner.mList.addAll(list)
            owner.mAdapter.setList(owner.mList)
        } else {
            owner.count = owner.mAdapter.loadMoreModule.failPage(owner.count)
        }
    }

    override fun onError(response: Response<NewServiceModel>?) {
        super.onError(response)
        owner.count = owner.mAdapter.loadMoreModule.failPage(owner.count)
    }

}
