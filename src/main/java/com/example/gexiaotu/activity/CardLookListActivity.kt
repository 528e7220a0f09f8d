/*
 * Shows a list of CardLookModel records fetched from the server when the screen's data is
 * initialized. initData binds the RecyclerView to mAdapter first, so results can appear as soon as
 * they arrive. It then starts the request through getBusCardRecord. On a "1" status, the callback
 * decrypts the response's data field and parses it as a JSON array. The parsed items are appended
 * to mList, and mList is pushed to the adapter.
 */
package com.example.gexiaotu.activity

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.CardLookListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.CardLookModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response

class CardLookListActivity : BaseActivity() {

    /**
     * Accumulates every record parsed from successful responses; the adapter is handed this same
     * list on each success.
     */
    val mList = ArrayList<CardLookModel>()
    var mAdapter = CardLookListAdapter()

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "访客记录"
        findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(getContext())
        findViewById<RecyclerView>(R.id.rv_list).adapter = mAdapter
        getBusCardRecord()
        initListener()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    /**
     * 查看名片查看记录
     */
    private fun getBusCardRecord() {
        val param = OkClient.getParamsInstance().params
        val context = getContext()
        // The request is skipped silently when there is no context or no shared parameter map.
        if (context == null || param == null) return
        OkClient.getInstance()?.post2(
            param, "BusCard/GetBusCardRecord", object :
                OkClient.EntityCallBack<NewServiceModel?>(
                    "GetBusCardRecord",
                    context,
                    NewServiceModel::class.java
                ) {
                override fun onSuccess(response: Response<NewServiceModel?>?) {
                    super.onSuccess(response)
                    val body = response!!.body()
                    // Only status "1" is treated as success; other statuses leave the list
                    // unchanged.
                    if (body != null && "1" == body.status) {
                        val decode = EncryptUtil.httpdecrypt(body.data)
                        // The decrypted text must be a JSON array of CardLookModel objects.
                        val array = Gson().fromJson(decode, Array<CardLookModel>::class.java)
                        // addAll appends rather than replaces, so each successful call grows
                        // mList.
                        mList.addAll(array.toMutableList())
                        mAdapter.setList(mList)
                    }
                }
            })
    }

    override fun initLayout(): Int = R.layout.activity_refresh_recycler_view
}
