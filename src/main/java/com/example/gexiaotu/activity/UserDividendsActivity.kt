/*
 * Shows a paginated list of bonus tasks under two tabs, plus two running totals fetched once at
 * start. Each list page is requested with the current tab and page number, then the reply's data
 * is decrypted and parsed into rows that are appended to noticeList and pushed to the adapter. Tab
 * switches, pull-to-refresh and load-more all change the shared paging fields count, typeId and
 * start before calling getNewsList. requestGen lets a reply that arrives after a tab switch be
 * dropped. Tapping a row opens the detail screen with that row's o_dh.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.DividendsAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.DividendsModel
import com.example.gexiaotu.model.GetShopBonusModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class UserDividendsActivity : BaseActivity() {
    /**
     * Holds every page loaded so far for the current tab; the whole list is handed to the adapter
     * after each successful page.
     */
    var noticeList: ArrayList<DividendsModel> = ArrayList()
    var newsListAdapter = DividendsAdapter()
    /**
     * Tab position as a string, sent as task_zt; it starts at "0" to match the first tab, which is
     * selected when the screen opens.
     */
    private var typeId = "0"
    /**
     * One-based page index sent as pageIndex: set to 1 on tab switch and refresh, raised by
     * load-more and lowered again when a page fails.
     */
    private var count = 1
    /**
     * Request generation: getNewsList records it when sending, and a reply whose recorded value no
     * longer matches is ignored.
     */
    private var requestGen = 0
    /**
     * Whether the last page came back full, so another page may exist; load-more does nothing but
     * finish when false.
     */
    var start = true
    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "权益奖励"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            context?.finish()
        }
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recycler).adapter = newsListAdapter
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setRefreshHeader(ClassicsHeader(context))
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setRefreshFooter(ClassicsFooter(context))

        // The list and the totals are separate requests that may finish in either order.
        initListener()
        getNewsList()
        getShopBonusTotal()
    }
    private fun initListener() {
        findViewById<TabLayout>(R.id.tl_tab).addTab(findViewById<TabLayout>(R.id.tl_tab).newTab().setText("进行中"))
        findViewById<TabLayout>(R.id.tl_tab).addTab(findViewById<TabLayout>(R.id.tl_tab).newTab().setText("已结束"))
        // The first tab is styled as selected by hand, because the tabs are added before the
        // selection listener exists, so onTabSelected never runs for the initial selection.
        for (i in 0 until findViewById<TabLayout>(R.id.tl_tab).tabCount) {
            val tab = findViewById<TabLayout>(R.id.tl_tab).getTabAt(i)
            tab?.setCustomView(R.layout.tab_text)
            val tv = tab?.customView?.findViewById<TextView>(R.id.tab_text)
            if (i == 0) {
                tv?.text = "进行中"
                tab?.customView?.findViewById<TextView>(R.id.tab_text)?.setBackgroundResource(R.drawable.shape_solid_ec_corner_35)
                tab?.customView?.findViewById<TextView>(R.id.tab_text)?.setTextColor(Color.parseColor("#333333"))
            } else {
                tv?.text = "已结束"
            }
        }
        findViewById<TabLayout>(R.id.tl_tab).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Paging is reset and the generation bumped before the request, so the new tab
                // starts at page 1 and a late reply for the old tab is dropped. Example: a page
                // sent at generation 0, then switching to the second tab makes requestGen 1 and
                // typeId "1", so the old reply sees 0 != 1 and returns.
                count = 1
                requestGen++
                noticeList.clear()
                typeId = tab.position.toString()
                getNewsList()
                tab.customView?.findViewById<TextView>(R.id.tab_text)
                    ?.setBackgroundResource(R.drawable.shape_solid_ec_corner_35)
                tab.customView?.findViewById<TextView>(R.id.tab_text)
                    ?.setTextColor(Color.parseColor("#333333"))
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.customView?.findViewById<TextView>(R.id.tab_text)
                    ?.setBackgroundResource(R.drawable.shape_solid_null)
                tab.customView?.findViewById<TextView>(R.id.tab_text)
                    ?.setTextColor(Color.parseColor("#999999"))
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // Example: a page that returned 7 rows set start to false, so the next pull only
            // closes the footer without a request.
            if (start) {
                count++
                getNewsList()
            } else {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            }
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // Only the page index is reset here; requestGen is not changed.
            count = 1
            getNewsList()
            noticeList.clear()
        }
        // position indexes the adapter's own rows, which are what is on screen until the next setList.
        newsListAdapter.setOnItemClickListener { _, _, position ->
                startActivity(Intent(context, UserDividendsDetailActivity::class.java).putExtra("o_dh",newsListAdapter.data[position].o_dh))
        }
    }
    override fun initLayout(): Int {
        return R.layout.activity_dividends
    }

    /**
     * Fetches the two totals once; a null body or a status other than "1" leaves both text views
     * as they were.
     */
    private fun getShopBonusTotal() {
        val params = OkClient.getParamsInstance().params
        context?.let {
            // Without request parameters no call is made, and no callback runs.
            if (params != null) {
                OkClient.getInstance()?.post2(
                    params, "Index/GetUserBonusTotal",
                    object : OkClient.EntityCallBack<NewServiceModel?>("GetUserBonusTotal",it, NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel?>) {
                            super.onSuccess(response)
                            val ob = response.body()
                            if (ob != null) {
                                if ("1" == ob.status) {
                                    val s = EncryptUtil.httpdecrypt(ob.data)
                                    val user: GetShopBonusModel =
                                        Gson().fromJson(s, GetShopBonusModel::class.java)
                                    findViewById<TextView>(R.id.tv_money_left).text = user.total_jf
                                    findViewById<TextView>(R.id.tv_money_right).text = user.acmlt_amount
                                }
                            }
                        }
                    }
                )
            }
        }
    }
    private fun getNewsList() {
        // Captured now so the callbacks can compare it with requestGen when the reply arrives.
        val gen = requestGen
        val params = OkClient.getParamsInstance().params
        // The page, page size and tab are written into params before posting; the page size of 10
        // is what the full-page check below compares against.
        params?.put("pageIndex", count)
        params?.put("pageCount", "10")
        params?.put("task_zt", typeId)
        context?.let {
            if (params != null) {
                OkClient.getInstance()?.post2(params, "Index/GetUserBonusTaskList",
                    object : OkClient.EntityCallBack<NewServiceModel?>("GetUserBonusTaskList",it, NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel?>) {
                            super.onSuccess(response)
                            if (gen != requestGen) return
                            // Both indicators are closed because the call may have come from
                            // refresh, load-more, a tab switch or the first load.
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                            val ob = response.body()
                            if (ob != null) {
                                if ("1" == ob.status) {
                                    val s = EncryptUtil.httpdecrypt(ob.data)
                                    val type: Array<DividendsModel> =
                                        Gson().fromJson(s, Array<DividendsModel>::class.java)
                                    // A full page means more pages may follow
                                    start = type.toMutableList().size == 10
                                    // Rows are appended, so noticeList must already be cleared
                                    // before a new first page is loaded.
                                    noticeList.addAll(type.toMutableList())
                                    newsListAdapter.setList(noticeList)
                                }
                            }
                        }

                        override fun onError(response: Response<NewServiceModel?>?) {
                            super.onError(response)
                            if (gen != requestGen) return
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                            // Undoes the load-more increment so the next pull asks for the same
                            // page again. Example: page 3 fails, count goes back to 2, and the
                            // next load-more raises it to 3. Page 1 is never lowered.
                            if (count > 1) count -= 1
                        }
                    })
            }
        }
    }
}
