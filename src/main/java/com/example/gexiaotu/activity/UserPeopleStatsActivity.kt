/*
 * Shows a paged list of customer statistics for the shop whose id arrives in the "s_id" extra,
 * fetched from a daily or monthly endpoint chosen by the tab bar. Selecting a tab resets the page
 * to 1, bumps a generation counter, clears the list and reloads. Scrolling to the end asks for the
 * next page while the previous page came back full. Each request captures the generation at send
 * time, so a response that arrives after a tab switch is dropped. Successful responses are
 * decrypted, parsed with Gson into model arrays and appended to mList, which is handed to the
 * adapter.
 */
package com.example.gexiaotu.activity

import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.PeopleStatsListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.PeopleStatsModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.lzy.okgo.model.Response

class UserPeopleStatsActivity: BaseActivity() {
    val mList = ArrayList<PeopleStatsModel>()
    /**
     * True only while the last page held 10 rows, and it gates the load-more listener.
     */
    var start = true
    /**
     * The 1-based page index sent as pageIndex.
     */
    private var count = 1
    var dataListAdapter = PeopleStatsListAdapter()
    private var type = "1"
    /**
     * Each tab switch increments this, and callbacks compare it with the value captured at request
     * time.
     */
    private var requestGeneration = 0

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "客户统计"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        findViewById<RecyclerView>(R.id.recycler).layoutManager =
            LinearLayoutManager(getContext())
        findViewById<RecyclerView>(R.id.recycler).adapter = dataListAdapter

        findViewById<TabLayout>(R.id.tl_tab).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Resetting before the reload makes the new tab start from page 1 with an empty
                // list.
                count = 1
                requestGeneration += 1
                mList.clear()
                // Tab 0 selects the daily endpoint and any other tab selects the monthly one.
                type = if (tab.position == 0) "1" else "2"
                getOrderList()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        dataListAdapter.loadMoreModule.setOnLoadMoreListener {
            // For example, a full page of 10 leaves start true, so count goes from 1 to 2; a page
            // of 7 sets it false and ends load-more.
            if (start) {
                count += 1
                getOrderList()
            } else
                dataListAdapter.loadMoreModule.loadMoreEnd(false)
        }

        // The first load uses type "1" and page 1, before any tab callback fires.
        getOrderList()
    }

    private fun getOrderList() {
        val pType = if (type == "1") "ClientDataDaily" else "ClientDataMonthly"
        // Captured now so the callbacks can tell whether a tab switch happened while this request
        // was in flight.
        val generation = requestGeneration
        val params = OkClient.paramsInstance.params
        params?.put("shop_id", intent.getStringExtra("s_id"))
        params?.put("pageCount", "10")
        params?.put("pageIndex", count)

        getContext()?.let {
            if (params != null) {
                OkClient.getInstance()?.post2(
                    params, "Shop/${pType}",
                    object : OkClient.EntityCallBack<NewServiceModel>(
                        pType,
                        it,
                        NewServiceModel::class.java
                    ) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            // A stale response is dropped here, so it cannot append rows from the
                            // old tab to the freshly cleared list.
                            if (generation != requestGeneration) return
                            val bean = response!!.body()
                            if (bean != null && "1" == bean.status) {
                                val jsonStr = EncryptUtil.httpdecrypt(bean.data)
                                val data = Gson().fromJson(jsonStr,
                                    Array<PeopleStatsModel>::class.java)
                                val list = data.toMutableList()
                                // Rows are appended, so page 2 follows page 1 in mList.
                                mList.addAll(list)
                                // a full page of 10 means more may follow
                                start = list.size == 10
                                dataListAdapter.setList(mList)
                            } else count = dataListAdapter.loadMoreModule.failPage(count)
                        }

                        override fun onError(response: Response<NewServiceModel>?) {
                            super.onError(response)
                            // On an error, count takes whatever failPage returns, but only for a
                            // request from the current tab.
                            if (generation == requestGeneration) count = dataListAdapter.loadMoreModule.failPage(count)
                        }
                    })
            }
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_money_stats
    }
}
