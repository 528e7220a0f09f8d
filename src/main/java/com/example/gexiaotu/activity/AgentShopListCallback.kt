/*
 * Handles the response to the shop-list request. When the body's status is "1", it decrypts the
 * data field, parses it as an array of HandoffListModel and appends the entries to the list owned
 * by HandoffActivity. It then hands that list to the adapter and saves the shopID of an entry
 * flagged current under "shop_id".
 */
package com.example.gexiaotu.activity

import android.app.Activity
import android.content.Context

import com.example.gexiaotu.model.HandoffListModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.StorageAppInfoUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response

class AgentShopListCallback(
    s: String,
    context: Context,
    c: Class<*>?,
    var activity: Activity,
    var handoffActivity: HandoffActivity,
    var params: HttpParams
) : OkClient.EntityCallBack<NewServiceModel>(s, context, c as Class<NewServiceModel>) {

    override fun onSuccess(response: Response<NewServiceModel>?) {
        super.onSuccess(response)
        val model = response!!.body()
        if (model != null && "1" == model.status) {
            val dencrypt = EncryptUtil.httpdecrypt(model.data)
            val gson = Gson()

            var list = gson.fromJson(dencrypt, arrayOf<HandoffListModel>().javaClass).toMutableList()

            // Entries are appended, not swapped in, so the activity must clear mList before each
            // request.
            handoffActivity.mList.addAll(list)
            handoffActivity.mAdapter.setList(handoffActivity.mList)

            // Every entry is checked; if several have flagCurrent "1", the last one's shopID is
            // the one stored.
            for (i in 0..handoffActivity.mList.size - 1) {
                if (handoffActivity.mList[i].flagCurrent == "1") {
                    StorageAppInfoUtil.putInfo(handoffActivity.getContext(), "shop_id" ,  handoffActivity.mList[i].shopID)
                }
            }
        }


    }
}
