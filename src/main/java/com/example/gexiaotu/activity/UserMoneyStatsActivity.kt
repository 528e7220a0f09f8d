/*
 * Lists a shop's receipt statistics page by page, daily in the first tab and monthly in the other.
 * Each request asks Shop/ShopDataDaily or Shop/ShopDataMonthly for page `count`, ten rows at a
 * time; the reply is decrypted, parsed, appended to mList and handed to the adapter. Switching
 * tabs resets the page, clears the list and bumps requestGen, so replies still in flight for the
 * old tab are dropped. Load-more fetches another page only while the last page came back full.
 */
package com.example.gexiaotu.activity

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.MoneyStatsListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.MoneyStatsModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.lzy.okgo.model.Response

/**
 * 收款统计
 */
class UserMoneyStatsActivity : BaseActivity() {
    /**
     * Holds every page loaded for the current tab, and the whole list is passed to the adapter
     * after each page.
     */
    internal val mList = ArrayList<MoneyStatsModel>()
    /**
     * Stays true while the last page was full, meaning another page may exist.
     */
    internal var start = true
    /**
     * The page number sent as pageIndex; it starts at 1.
     */
    private var count = 1
    /**
     * Each request captures this value, and its callbacks ignore the reply if a tab change has
     * bumped it since.
     */
    private var requestGen = 0
    internal var dataListAdapter = MoneyStatsListAdapter()
    /**
     * "1" selects the daily endpoint and "2" the monthly one.
     */
    private var type = "1"

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "收款统计"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recycler).adapter = dataListAdapter
        findViewById<TabLayout>(R.id.tl_tab).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                count = 1
                // For example, a daily request for page 3 captures generation 0; after a tab
                // switch the generation is 1, so that reply is discarded instead of being added to
                // the monthly list.
                requestGen++
                mList.clear()
                type = if (tab.position == 0) "1" else "2"
                getOrderList()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
        dataListAdapter.loadMoreModule.setOnLoadMoreListener {
            if (start) {
                // The page number is advanced before the request; on failure, count is replaced by
                // whatever failPage returns.
                count++
                getOrderList()
            } else {
                // Once a short page has arrived, load-more is marked finished instead of making
                // another request.
                dataListAdapter.loadMoreModule.loadMoreEnd()
            }
        }
        getOrderList()
    }

    override fun initLayout(): Int = R.layout.activity_money_stats

    private fun getOrderList() {
        val gen = requestGen
        val url = if (type == "1") "ShopDataDaily" else "ShopDataMonthly"
        val params = OkClient.paramsInstance.params
        params?.put("shop_id", intent.getStringExtra("s_id"))
        params?.put("pageCount", "10")
        params?.put("pageIndex", count)
        val context = context
        if (context == null || params == null) {
            return
        }
        OkClient.instance?.post2(params, "Shop/$url", object : OkClient.EntityCallBack<NewServiceModel?>(url, context, NewServiceModel::class.java) {
            override fun onSuccess(response: Response<NewServiceModel?>) {
                super.onSuccess(response)
                if (gen != requestGen) return
                val body = response.body()
                if (body == null || "1" != body.status) {
                    count = dataListAdapter.loadMoreModule.failPage(count)
                    return
                }
                val json = EncryptUtil.httpdecrypt(body.data)
                val list = Gson().fromJson<Array<MoneyStatsModel>>(
                    json, Array<MoneyStatsModel>::class.java
                ).toMutableList()
                mList.addAll(list)
                // A page of 10 rows keeps paging on, so the next scroll loads page count + 1; a
                // page of 7 rows turns it off.
                start = list.size == 10
                dataListAdapter.setList(mList)
            }

            override fun onError(response: Response<NewServiceModel?>?) {
                super.onError(response)
                if (gen != requestGen) return
                count = dataListAdapter.loadMoreModule.failPage(count)
            }
        })
    }
}
