/*
 * Shows split-settlement statistics as a paged list with a daily/monthly tab switch, plus a header
 * with the total amount and the split rate. initData sets up the RecyclerView, requests the first
 * list page and the summary, and only then installs the listeners. loadData posts to the daily or
 * monthly endpoint chosen by shopType, decrypts the reply and appends its rows to mList. The tab
 * listener, the load-more listener and the callbacks share count, start and tabGen. Every tab
 * switch bumps tabGen so that replies to requests from the previous tab are ignored.
 */
package com.example.gexiaotu.activity

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.ShopPartakeStatsListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.ShopPartakeStatsModel
import com.example.gexiaotu.model.SplitsNumModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson

class MyShopPartakeStatsActivity: BaseActivity() {
    /**
     * Holds the rows of every page loaded so far for the current tab; it is cleared on a tab
     * switch and passed whole to setList after each page.
     */
    private val mList=ArrayList<ShopPartakeStatsModel>()
    var mAdapter=ShopPartakeStatsListAdapter()
    /**
     * Stays true while the last page came back full (10 rows); while it is false, load-more ends
     * instead of requesting another page.
     */
    var start=true
    /**
     * Page number sent as pageIndex, starting at 1 and increased by load-more.
     */
    private var count=1
    /**
     * Generation counter; each request records it, and its callback compares against it to detect
     * a tab switch since then.
     */
    private var tabGen=0

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title).text="分担结算"
        val layoutManager= LinearLayoutManager(context)
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler).layoutManager=layoutManager
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler).adapter=mAdapter
        // The first page is requested before the listeners exist, with shopType at 0, so the daily
        // list loads first.
        loadData()
        getSplitSettleSum()
        initListener()
    }
    private fun initListener() {
        val tabCount: Int = findViewById<TabLayout>(R.id.tl_tab).tabCount
        for (i in 0 until tabCount) {
            val tab: TabLayout.Tab = findViewById<TabLayout>(R.id.tl_tab).getTabAt(i) ?: continue
            tab.setCustomView(R.layout.tab_text)
            // Tab 0 is styled as selected here because adding the listener afterwards does not
            // report the tab that is already selected.
            if (i == 0) {
                tab.customView?.findViewById<TextView>(R.id.tab_text)?.text = "日统计"
                tab.customView?.findViewById<TextView>(R.id.tab_text)?.setBackgroundResource(R.drawable.shape_solid_org_f5_corner_35)
                tab.customView?.findViewById<TextView>(R.id.tab_text)?.setTextColor(Color.parseColor("#F6A050"))
            } else {
                tab.customView?.findViewById<TextView>(R.id.tab_text)?.text = "月统计"
            }
        }
        findViewById<TabLayout>(R.id.tl_tab).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Resets paging and invalidates in-flight requests before shopType changes and the
                // new list loads.
                count=1
                tabGen++
                mList.clear()
                // Position 0 selects the daily endpoint in loadData; any other position selects
                // the monthly one.
                shopType=tab.position
                loadData()
                tab.customView?.findViewById<TextView>(R.id.tab_text)?.setBackgroundResource(R.drawable.shape_solid_org_f5_corner_35)
                tab.customView?.findViewById<TextView>(R.id.tab_text)?.setTextColor(Color.parseColor("#F6A050"))
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.customView?.findViewById<TextView>(R.id.tab_text)?.setBackgroundResource(R.drawable.shape_solid_null)
                tab.customView?.findViewById<TextView>(R.id.tab_text)?.setTextColor(Color.parseColor("#666666"))
            }
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        mAdapter.loadMoreModule.setOnLoadMoreListener {
            if (start) {
                count++
                loadData()
            }else mAdapter.loadMoreModule.loadMoreEnd()
        }
    }
    private var shopType=0
    private fun getSplitSettleSum() {
        val params = OkClient.paramsInstance.params
        val context = context ?: return
        params ?: return
        val okClient = OkClient.instance ?: return
        okClient.post(params,"Financial/GetSplitSettleSum", object : OkClient.EntityCallBack<NewServiceModel>(
                    "GetSplitSettleSum", context,NewServiceModel::class.java) {
                override fun onSuccess(response: com.lzy.okgo.model.Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val data = response!!.body() ?: return
                    // Only status "1" updates the header; any other status leaves the two texts
                    // unchanged.
                    if ("1" == data.status) {
                        val string=EncryptUtil.httpdecrypt(data.data)
                        val model=Gson().fromJson(string,SplitsNumModel::class.java)
                        findViewById<TextView>(R.id.tv_day_money1).text=model.total_amount//总营业额
                        findViewById<TextView>(R.id.tv_day_money2).text=model.splits_rate+"%"//分摊比例
                    }
                }
            })
    }
    private fun loadData() {
        var path=if (shopType==0)"SplitsSettleDaily" else "SplitsSettleMonthly"
        // Captured at send time: if a request goes out at gen 0 and the user switches tab (tabGen
        // becomes 1), its late reply is dropped, so daily rows never mix into the monthly list.
        val gen=tabGen
        val params = OkClient.paramsInstance.params
        params?.put("pageCount","10")
        // After two load-more events count is 3, so the third page of 10 is requested.
        params?.put("pageIndex",count)
        val context = context ?: return
        params ?: return
        val okClient = OkClient.instance ?: return
        okClient.post(params, "Financial/$path",
                object : OkClient.EntityCallBack<NewServiceModel>(
                        path, context, NewServiceModel::class.java) {
                    override fun onSuccess(response: com.lzy.okgo.model.Response<NewServiceModel>) {
                        super.onSuccess(response)
                        if (gen!=tabGen) return
                        // With an empty body, count is replaced by the result of failPage.
                        val data = response.body() ?: run { count = mAdapter.loadMoreModule.failPage(count); return }
                        if ("1" == data.status) {
                            val string=EncryptUtil.httpdecrypt(data.data)
                            // The decrypted payload is a JSON array of rows for this page.
                            val model=Gson().fromJson(string,Array<ShopPartakeStatsModel>::class.java)
                            mList.addAll(model)
                            // a full page of 10 means more pages may follow
                            start=model.size==10
                            // The whole accumulated list is set each time, not just the new page.
                            mAdapter.setList(mList)
                        } else count = mAdapter.loadMoreModule.failPage(count)
                    }

                    override fun onError(response: com.lzy.okgo.model.Response<NewServiceModel>?) {
                        super.onError(response)
                        // The generation check also applies here, so a stale failure cannot change
                        // the new tab's page counter.
                        if (gen==tabGen) count = mAdapter.loadMoreModule.failPage(count)
                    }
                })
    }
    override fun initLayout(): Int {
        return R.layout.activity_my_shop_partake_stats
    }
}
