/*
 * Shows a two-tab, paged list of bonus tasks, plus two account totals fetched once at start. Tab
 * selection, pull-to-refresh and load-more all change the shared paging state (typeId, count,
 * noticeList, requestGen), then call getNewsList. getNewsList posts those values and appends each
 * decrypted page to noticeList, which is handed whole to the adapter. Tapping a row opens
 * DividendsDetailActivity with that row's o_dh.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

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
import kotlinx.android.synthetic.main.activity_dividends.*

class DividendsActivity : BaseActivity() {
    var noticeList=ArrayList<DividendsModel>()
    var newsListAdapter=DividendsAdapter()
    // Holds the selected tab's position as a string and is sent as task_zt, so "0" means the first
    // tab and "1" the second.
    private var typeId="0"
    // 1-based page number sent as pageIndex. It goes back to 1 on a tab switch or pull-to-refresh,
    // rises on load-more, and drops back after a failed request.
    private var count = 1
    // Raised only on tab selection. getNewsList captures it, and a response carrying a different
    // value is ignored, so a late page for the old tab cannot land in the new tab's list.
    private var requestGen = 0
    // True while the last page came back full (10 rows). Load-more fetches another page only while
    // this holds.
    var start = true
    override fun initData() {
        tv_title.text="权益奖励"
        iv_back.setOnClickListener{
            getContext()?.finish()
        }
        recycler.layoutManager= LinearLayoutManager(getContext())
        recycler.adapter=newsListAdapter
        refreshLayout.setRefreshHeader(ClassicsHeader(getContext()))
        refreshLayout.setRefreshFooter(ClassicsFooter(getContext()))
        initListener()
        getNewsList()
        // The totals do not depend on the tab, so they are requested only here.
        getShopBonusTotal()
    }

    private fun initListener() {

        tl_tab.addTab(tl_tab.newTab().setText("进行中"))
        tl_tab.addTab(tl_tab.newTab().setText("已结束"))
        (0 until tl_tab.tabCount).forEach { i ->
            tl_tab.getTabAt(i)?.run {
                // Each tab gets the tab_text layout so its background and colour can be styled by
                // hand below and in the listener.
                setCustomView(R.layout.tab_text)
                (customView!!.findViewById<View>(R.id.tab_text) as TextView).run {
                    // TabLayout auto-selects the first tab added, and the listener is attached
                    // afterwards, so this styles that initial selection by hand.
                    if(i==0){
                        text = "进行中"
                        customView?.findViewById<TextView>(R.id.tab_text)?.setBackgroundResource(R.drawable.shape_solid_ec_corner_35)
                        customView?.findViewById<TextView>(R.id.tab_text)?.setTextColor(Color.parseColor("#333333"))
                    }else{
                        text = "已结束"
                    }
                }
            }

        }
        tl_tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab) {
                // These resets must happen before getNewsList, which reads count, typeId and
                // requestGen when it builds the request.
                count = 1
                requestGen++
                noticeList.clear()
                typeId = tab.position.toString()
                getNewsList()
                tab.customView?.findViewById<TextView>(R.id.tab_text)?.setBackgroundResource(R.drawable.shape_solid_ec_corner_35)
                tab.customView?.findViewById<TextView>(R.id.tab_text)?.setTextColor(Color.parseColor("#333333"))
            }

            // Restores the unselected look, so only one tab shows the selected style.
            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.customView?.findViewById<TextView>(R.id.tab_text)?.setBackgroundResource(R.drawable.shape_solid_null)
                tab.customView?.findViewById<TextView>(R.id.tab_text)?.setTextColor(Color.parseColor("#999999"))

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

        })
        refreshLayout.setOnLoadMoreListener {
            // If the previous page held 10 rows, ask for the next one (count 2 → 3). If it held 7,
            // there is nothing more to load.
            if (start) {
                count += 1
                getNewsList()
            }else{
                // Stops the footer spinner without a request when no further pages exist.
                refreshLayout.finishLoadMore()
            }
        }
        refreshLayout.setOnRefreshListener {
            // Refresh reloads from page 1 of the current tab. It leaves requestGen unchanged, so a
            // pending response from the same tab is still accepted.
            count = 1
            getNewsList()
            noticeList.clear()

        }
        // i indexes the adapter's own rows, which are what is on screen until the next setList.
        newsListAdapter.setOnItemClickListener { _, _, i ->
            startActivity(Intent(getContext(), DividendsDetailActivity::class.java).putExtra("o_dh",newsListAdapter.data[i].o_dh))
        }

    }

    private fun getShopBonusTotal(){
        val params = OkClient.getParamsInstance().params
        getContext()?.let { context ->
            params?.run {
                OkClient.getInstance()?.post(
                    this,
                    "DtShop/GetShopBonusTotal",
                    object :
                        OkClient.EntityCallBack<NewServiceModel>(
                            "GetShopBonusTotal",
                            context,
                            NewServiceModel::class.java
                        ) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            // Only status "1" is used. Its data field is encrypted, so it is
                            // decrypted to JSON before Gson maps it. Any other status leaves both
                            // totals as they were.
                            response!!.body()?.takeIf { "1" == it.status }?.run {
                                val data = EncryptUtil.httpdecrypt(this.data)
                                val resultData = Gson().fromJson(data,GetShopBonusModel::class.java)
                                tv_money_left.text=resultData.total_jf
                                tv_money_right.text=resultData.acmlt_amount


                            }
                        }
                    })
            }
        }
    }

    private fun getNewsList(){
        // Snapshot of the generation this request belongs to, compared in both callbacks.
        val gen = requestGen
        val params = OkClient.getParamsInstance().params
        params?.run {
            put("pageIndex", count)
            put("pageCount", "10")
            put("task_zt", typeId)
        }
        getContext()?.let { context ->
            params?.run {
                OkClient.getInstance()?.post(this,"DtShop/GetShopBonusTaskList",
                    object : OkClient.EntityCallBack<NewServiceModel>("GetShopBonusTaskList",context, NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            // A stale response returns before touching the refresh layout or list.
                            // The current request's own callback stops the spinners.
                            if (gen != requestGen) return
                            refreshLayout.finishRefresh()
                            refreshLayout.finishLoadMore()
                            response!!.body()?.takeIf { "1"==it.status }?.run {
                                val data= EncryptUtil.httpdecrypt(this.data)
                                val resultData = Gson().fromJson(data, Array<DividendsModel>::class.java).toMutableList()
                                // Pages are 10 rows ("pageCount"), so a shorter page marks the end
                                // of the list.
                                start = resultData.size == 10
                                noticeList.addAll(resultData)
                                // The full accumulated list is passed each time, so the adapter
                                // always shows pages 1..count in order.
                                newsListAdapter.setList(noticeList)
                            }
                        }

                        override fun onError(response: Response<NewServiceModel>?) {
                            super.onError(response)
                            if (gen != requestGen) return
                            refreshLayout.finishRefresh()
                            refreshLayout.finishLoadMore()
                            // Undoes the load-more increment so the next load-more retries the
                            // same page. Example: a failure on page 3 sets count back to 2, and
                            // the next attempt asks for 3 again. Page 1 is never pushed below 1.
                            if (count > 1) count -= 1
                        }
                    })
            }
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_dividends
    }
}
