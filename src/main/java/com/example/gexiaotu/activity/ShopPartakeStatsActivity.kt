/*
 * Shows a paged list of shop statistics that a tab bar switches between daily and monthly views.
 * initData wires the list and fires the first request, then initListener styles the tabs and
 * routes tab changes and scroll-to-end paging into loadData. loadData posts the page index and the
 * intent's "id" to an endpoint chosen by shopType, then decrypts the reply and appends its rows to
 * mList, which it hands to the adapter. The listeners and the request callbacks share count,
 * start, mList and tabGen, and tabGen lets callbacks from a tab that is no longer selected drop
 * their results.
 */
package com.example.gexiaotu.activity

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.ShopPartakeStatsListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.ShopPartakeStatsModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.lzy.okgo.model.Response

/**
 * 门店统计
 */
class ShopPartakeStatsActivity : BaseActivity() {

    /**
     * Set straight from the selected tab's position, so position 0 picks the daily endpoint and
     * any other position picks the monthly one.
     */
    private var shopType = 0//类型 0:日统计 1:月统计

    /**
     * Holds every row loaded so far for the current tab; each page is appended to it, and it is
     * emptied only on a tab change.
     */
    val mList = arrayListOf<ShopPartakeStatsModel>()
    var mAdapter = ShopPartakeStatsListAdapter()
    /**
     * True only when the last successful page returned exactly 10 rows, the page size sent; while
     * it is false, scrolling to the end calls loadMoreEnd instead of loading.
     */
    var start = true
    /**
     * One-based page index sent as pageIndex; it is reset to 1 on each tab change.
     */
    private var count = 1
    /**
     * Bumped on every tab selection; loadData captures it, and a reply whose captured value no
     * longer matches is ignored. For example, a request sent at 0 that returns after a switch to 1
     * appends nothing.
     */
    private var tabGen = 0

    override fun initLayout(): Int {
        return R.layout.activity_shop_partake_stats
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title).text = "查看统计"

        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(getContext())
        findViewById<RecyclerView>(R.id.recycler).adapter = mAdapter
        // Runs before the tab listener exists, so the first page is fetched with the defaults
        // shopType 0 and count 1.
        loadData()
        initListener()
    }

    private fun initListener() {
        //tab监听
        for (i in 0 until findViewById<TabLayout>(R.id.tl_tab).tabCount) {
            val mTab = findViewById<TabLayout>(R.id.tl_tab).getTabAt(i)
            mTab?.setCustomView(R.layout.tab_text)
            // Tab 0 is given the selected styling by hand here, matching the daily data already
            // being fetched; every other tab only gets its label.
            if (i == 0) {
                mTab?.customView?.findViewById<TextView>(R.id.tab_text)?.text = "日统计"
                mTab?.customView?.findViewById<TextView>(R.id.tab_text)?.setBackgroundResource(R.drawable.shape_solid_org_f5_corner_35)
                mTab?.customView?.findViewById<TextView>(R.id.tab_text)?.setTextColor(Color.parseColor("#F6A050"))
            } else {
                mTab?.customView?.findViewById<TextView>(R.id.tab_text)?.text = "月统计"
            }
        }

        findViewById<TabLayout>(R.id.tl_tab).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The page, generation and list are reset before loadData so that the new request
                // starts at page 1 and older replies are discarded.
                count = 1
                tabGen++
                mList.clear()
                shopType = tab.position
                loadData()
                tab.customView?.findViewById<TextView>(R.id.tab_text)?.setBackgroundResource(R.drawable.shape_solid_org_f5_corner_35)
                tab.customView?.findViewById<TextView>(R.id.tab_text)?.setTextColor(Color.parseColor("#F6A050"))
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.customView?.findViewById<TextView>(R.id.tab_text)?.setBackgroundResource(R.drawable.shape_solid_null)
                tab.customView?.findViewById<TextView>(R.id.tab_text)?.setTextColor(Color.parseColor("#666666"))
            }

            // Left empty, so tapping the current tab again does not reload it.
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })

        mAdapter.loadMoreModule.setOnLoadMoreListener {
            if (start) {
                count++
                loadData()
            } else {
                mAdapter.loadMoreModule.loadMoreEnd()
            }
        }
    }

    private fun loadData() {
        val gen = tabGen
        val post = if (shopType == 0) "SplitsShopDataDaily" else "SplitsShopDataMonthly"
        val params = OkClient.paramsInstance.params
        // The size check in onSuccess compares against this page size of 10.
        params?.put("pageCount", "10")
        params?.put("pageIndex", count)
        params?.put("id", intent.getStringExtra("id"))

        getContext()?.let { mContext ->
            if (params != null) {
                OkClient.getInstance()?.post(params, "Index/$post", object : OkClient.EntityCallBack<NewServiceModel>(post, mContext, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>) {
                        super.onSuccess(response)
                        if (gen != tabGen) return
                        val body = response.body()
                        // A null body or a status other than "1" leaves the list and start
                        // unchanged, and a later page steps count back.
                        if (body != null && "1" == body.status) {
                            val decrypt = EncryptUtil.httpdecrypt(body.data)
                            // The decrypted text is parsed as a JSON array of rows. With 10 rows,
                            // start stays true and the next scroll asks for page count + 1; with 7
                            // rows, start turns false.
                            val mData = Gson().fromJson(decrypt, Array<ShopPartakeStatsModel>::class.java).toMutableList()
                            this@ShopPartakeStatsActivity.mList.addAll(mData)
                            start = mData.size == 10

                            mAdapter.setList(this@ShopPartakeStatsActivity.mList)
                        } else {
                            count = mAdapter.loadMoreModule.failPage(count)
                        }
                    }

                    override fun onError(response: Response<NewServiceModel>?) {
                        super.onError(response)
                        if (gen != tabGen) return
                        // An error for the current tab gets the same failPage handling as a
                        // rejected status; a stale error leaves count alone.
                        count = mAdapter.loadMoreModule.failPage(count)
                    }
                })
            }
        }
    }
}
