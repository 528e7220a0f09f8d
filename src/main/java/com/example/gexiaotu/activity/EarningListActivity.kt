/*
 * Pages through earnings records from UserInfo/GetEarningList, ten per request, and shows
 * everything loaded so far. initData sets up the load-more listener and asks for the first page.
 * Each successful reply's data goes through EncryptUtil.httpdecrypt and Gson, and the resulting
 * EarningListModel items are appended to mList. The start flag and the count page number are
 * shared by the listener and the request callback: a full page lets the next scroll ask for count
 * + 1, and a shorter page makes it end loading. On a non-"1" status or an error, count becomes
 * what failPage returns for it.
 */
package com.example.gexiaotu.activity

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.EarningListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.EarningListModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response

/**
 * Earnings by month (team and own), from the business centre; pages of 10, more on scroll.
 */
class EarningListActivity : BaseActivity() {
    private val mList = ArrayList<EarningListModel>()
    private val mAdapter = EarningListAdapter()
    /** True while the last page came back full, so another page may exist. */
    private var start = true
    /**
     * Page index sent as pageIndex. Page 1 is requested first, and each load-more raises it before
     * its request.
     */
    private var count = 1

    override fun initLayout(): Int {
        return R.layout.activity_earning_list
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "赚取明细"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recycler).adapter = mAdapter
        mAdapter.setEmptyView(R.layout.layout_empty)
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            // With start false no request goes out. Example: pages of 10, 10 and 4 items leave
            // start false, so the next scroll only shows the end.
            if (start) {
                count++
                getEarningList()
            } else {
                mAdapter.loadMoreModule.loadMoreEnd()
            }
        }
        getEarningList()
    }

    private fun getEarningList() {
        val params = OkClient.paramsInstance.params ?: return
        params.put("pageCount", "10")
        params.put("pageIndex", count)
        val activity = context ?: return
        OkClient.instance?.post2(params, "UserInfo/GetEarningList",
            object : OkClient.EntityCallBack<NewServiceModel>("GetEarningList", activity, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val model = response?.body()
                    if (model != null && "1" == model.status) {
                        // A null parse yields an empty list, which adds nothing and sets start
                        // false.
                        val temp = Gson().fromJson(EncryptUtil.httpdecrypt(model.data), Array<EarningListModel>::class.java)
                            ?.toList() ?: emptyList()
                        mList.addAll(temp)
                        start = temp.size == 10
                        // setList gets the whole accumulated mList, so the adapter shows every
                        // page loaded so far.
                        mAdapter.setList(mList)
                        mAdapter.loadMoreModule.loadMoreComplete()
                    } else {
                        // After a failed reply, the page number becomes whatever failPage returns
                        // for the current count.
                        count = mAdapter.loadMoreModule.failPage(count)
                    }
                }

                override fun onError(response: Response<NewServiceModel>?) {
                    super.onError(response)
                    count = mAdapter.loadMoreModule.failPage(count)
                }
            })
    }
}
