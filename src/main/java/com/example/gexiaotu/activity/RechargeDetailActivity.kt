/*
 * Lists recharge or store records page by page. The type extra chooses the endpoint: "1" uses
 * UserInfo/GetStoreRecord, and any other value uses UserInfo/GetShopStoreDetails, which also sends
 * the id extra as s_id. Pages of 10 are requested with a page index count that starts at 1. Each
 * decrypted page is appended to mList, and the whole list is handed to the adapter. The adapter's
 * load-more callback fetches further pages while start stays true, and every failure replaces
 * count with what failPage returns.
 */
package com.example.gexiaotu.activity

import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.RechargeDetailAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.RechargeDetailModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response

import java.util.ArrayList

class RechargeDetailActivity : BaseActivity() {

    /**
     * Collects every page received so far and is never cleared, so each setList call gets all rows
     * loaded up to now.
     */
    val mList: ArrayList<RechargeDetailModel> = ArrayList()
    var mAdapter: RechargeDetailAdapter = RechargeDetailAdapter()
    /**
     * Stays true until a page returns fewer than 10 rows; the load-more listener reads it to
     * decide between fetching and ending.
     */
    var start: Boolean = true
    private var count = 1
    private var method = ""
    private var type = ""

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "明细"
        // toString turns a missing extra into the text "null", which is not "1", so it selects the
        // shop endpoint.
        type = intent.getStringExtra("type").toString()
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recycler).adapter = mAdapter
        mAdapter.type = type
        method = if (type == "1") "GetStoreRecord" else "GetShopStoreDetails"

        getAgentCashList()

        initListener()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // Example: page 1 returns 10 rows, so start stays true and the next trigger requests page
        // 2. If page 2 returns 4 rows, start becomes false and the following trigger only calls
        // loadMoreEnd.
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            if (start) {
                // count is raised before the request, so failPage later receives the page number
                // that failed.
                count++
                getAgentCashList()
            } else {
                mAdapter.loadMoreModule.loadMoreEnd()
            }
        }
    }

    private fun getAgentCashList() {
        val map = OkClient.getParamsInstance().params
        // The page size sent here must match the size check on the reply; otherwise start would
        // misjudge whether more pages exist.
        map?.put("pageCount", "10")
        map?.put("pageIndex", count)
        if (type != "1") {
            map?.put("s_id", intent.getStringExtra("id"))
        }
        context?.let {
            if (map != null) {
                OkClient.getInstance()?.post2(map, "UserInfo/${method}",
                    object : OkClient.EntityCallBack<NewServiceModel>(
                        method, it,
                        NewServiceModel::class.java
                    ) {
                        override fun onSuccess(response: Response<NewServiceModel>) {
                            super.onSuccess(response)
                            response.body()?.run {
                                if ("1" == status) {
                                    val data: String =
                                        EncryptUtil.httpdecrypt(this.data)
                                    val bannerModel: Array<RechargeDetailModel> =
                                        Gson().fromJson(
                                            data,
                                            Array<RechargeDetailModel>::class.java)
                                    val toMutableList = bannerModel.toMutableList()
                                    mList.addAll(toMutableList)
                                    // A full page of 10 means more pages may follow
                                    start = toMutableList.size == 10
                                    mAdapter.setList(mList)
                                } else {
                                    // A non-"1" status is treated like a network error; count is
                                    // replaced by what failPage returns for it.
                                    count = mAdapter.loadMoreModule.failPage(count)
                                }
                            } ?: run { count = mAdapter.loadMoreModule.failPage(count) }
                        }

                        // Network or parse errors go through the same failPage handling as a bad
                        // status or an empty body.
                        override fun onError(response: Response<NewServiceModel>?) {
                            super.onError(response)
                            count = mAdapter.loadMoreModule.failPage(count)
                        }
                    })
            }
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_withdrawal_detail
    }
}
