/*
 * Handles the response to MyOrderActivity's order page request and updates that activity's list
 * state directly. On status "1" it decrypts the data field, parses it with fastjson into
 * MyOrderModel items, appends them to owner.mList and refreshes orderListAdapter. On any other
 * status, or on a network error, it replaces owner.count with the result of failPage.
 */
package com.example.gexiaotu.activity

import android.app.Activity
import android.content.Context
import com.alibaba.fastjson.JSONArray
import com.example.gexiaotu.model.MyOrderModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response

class MyOrderListCallback(tag: String, context: Context, aClass: Class<NewServiceModel>, host: Activity, owner: MyOrderActivity, requestParams: HttpParams) : OkClient.EntityCallBack<NewServiceModel>(tag, context, aClass) {
    private val owner: MyOrderActivity = owner
    private val hostActivity: Activity = host
    private val requestParams: HttpParams = requestParams
    override fun onSuccess(response: Response<NewServiceModel>?) {
        super.onSuccess(response)
        owner.loadingDialog?.dismiss()
        if (response!!.body() != null && "1" == response.body().status) {
            val data = EncryptUtil.httpdecrypt(response.body().data)
            val parseArray = JSONArray.parseArray(data, MyOrderModel::class.java)
            // When parsing yields null, nothing is appended and start keeps its previous value,
            // but the adapter is still refreshed with the current list.
            if (parseArray != null) {
                owner.mList.addAll(parseArray)
                // Example: with pageCount 10, a page of 10 orders keeps start true for the next
                // load-more, while a page of 4 sets it false.
                owner.start = parseArray.size == 10
            }
            owner.orderListAdapter.setList(owner.mList)
        } else {
            owner.count = owner.orderListAdapter.loadMoreModule.failPage(owner.count)
        }
    }

    override fun onError(response: Response<NewServiceModel>?) {
        super.onError(response)
        owner.count = owner.orderListAdapter.loadMoreModule.failPage(owner.count)
    }
}
