/*
 * Shows two tabs of messages, "通知" (typeId "0") and "公告" (typeId "1"), and loads each tab from the
 * server ten items per page. onStart and tab selection reset the page counter and the list and
 * then call getNewsList. The load-more listener raises count while start is true. getNewsList
 * picks the endpoint from typeId, decrypts the response data, parses it into NoticeModel items and
 * appends them to noticeList. A reply is applied only if typeId has not changed since the request
 * was sent, and on failure count is replaced by what failPage returns.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.graphics.Color
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.NoticeAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.NoticeModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_news_list.*

class NewsListActivity : BaseActivity() {
    var noticeList = ArrayList<NoticeModel>()
    var newsListAdapter = NoticeAdapter()
    // Holds the selected tab position as a string. "0" selects the ReadSystemMsg endpoint, and any
    // other value selects GetNoticeList and also makes item clicks open the detail screen.
    private var typeId = "0"
    // One-based page index that is sent as pageIndex. It goes back to 1 whenever the list is
    // rebuilt.
    private var count = 1
    // Stays true while the last page came back full (10 items). When it is false, the next
    // load-more request ends paging instead of fetching.
    var start = true
    // onStart runs each time the screen becomes visible, including on return from the detail
    // screen, so the current tab is reloaded from page 1.
    override fun onStart() {
        super.onStart()
        count = 1
        noticeList.clear()
        newsListAdapter.setList(noticeList)
        getNewsList()
    }

    override fun initData() {
        tv_title.text = "消息"
        iv_back.setOnClickListener {
            context?.finish()
        }
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = newsListAdapter
        // The adapter is given typeId before the first load and again on each tab change (see
        // onTabSelected), so it stays in step with the list being shown.
        newsListAdapter.setType(typeId)
        initListener()
    }
    override fun initLayout(): Int {
        return R.layout.activity_news_list
    }

    private fun initListener() {
        tl_tab.addTab(tl_tab.newTab().setText("通知"))
        tl_tab.addTab(tl_tab.newTab().setText("公告"))
        // The selected look for the first tab is applied by hand here. The selection listener is
        // only added afterwards, so no onTabSelected call styles the tab that starts out selected.
        for (i in 0 until tl_tab.tabCount) {
            tl_tab.getTabAt(i)?.let { tabAt ->
                tabAt.setCustomView(R.layout.tab_text)
                val textView: TextView = tabAt.customView!!.findViewById(R.id.tab_text)
                if (i == 0) {
                    textView.text = "通知"
                    tabAt.customView?.findViewById<TextView>(R.id.tab_text)
                        ?.setBackgroundResource(R.drawable.shape_solid_gray_f7_corner_35)
                    tabAt.customView?.findViewById<TextView>(R.id.tab_text)
                        ?.setTextColor(Color.parseColor("#333333"))
                } else {
                    textView.text = "公告"
                }
            }
        }
        tl_tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The reset and the typeId update come before getNewsList, so the new request uses
                // the new endpoint. A reply still in flight for the old tab then fails the typeId
                // check and is dropped.
                count = 1
                noticeList.clear()
                newsListAdapter.setList(noticeList)
                typeId = tab.position.toString()
                newsListAdapter.setType(typeId)
                getNewsList()
                tab.customView
                    ?.findViewById<TextView>(R.id.tab_text)
                    ?.setBackgroundResource(R.drawable.shape_solid_gray_f7_corner_35)
                tab.customView
                    ?.findViewById<TextView>(R.id.tab_text)
                    ?.setTextColor(Color.parseColor("#333333"))
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.customView
                    ?.findViewById<TextView>(R.id.tab_text)
                    ?.setBackgroundResource(R.drawable.shape_solid_null)
                tab.customView
                    ?.findViewById<TextView>(R.id.tab_text)
                    ?.setTextColor(Color.parseColor("#999999"))
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
        //加载更多
        newsListAdapter.loadMoreModule.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                // A full page of 10 leaves start true, so the next scroll asks for page 2. A page
                // of 7 sets start false, so the next load-more call ends paging.
                if (start) {
                    count += 1
                    getNewsList()
                } else {
                    newsListAdapter.loadMoreModule.loadMoreEnd()
                }
            }
        })
        newsListAdapter.setOnItemClickListener { adapter, view, position ->
            if (typeId == "1") {
                startActivity(
                    Intent(
                        context,
                        NoticeDetailActivity::class.java
                    ).putExtra(
                        "id",
                        noticeList[position].doc_id
                    )
                )
            }
        }
    }

    private fun getNewsList() {
        var type = "ReadSystemMsg"
        if (typeId != "0") {
            type = "GetNoticeList"
        }
        // The tab is captured at request time so the callbacks can tell whether the user switched
        // tabs before the reply arrived.
        val requestTypeId = typeId
        val params = OkClient.getParamsInstance().getParams()
        params?.put("pageIndex", count)
        params?.put("pageCount", "10")
        context?.let {
            if (params != null) {
                OkClient.getInstance()?.post(
                    params,
                    "Index/$type", object :
                        OkClient.EntityCallBack<NewServiceModel>(type, it, NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            val bean = response!!.body()
                            // Suppose the request was sent on tab "0" and the user has since moved
                            // to tab "1". Then requestTypeId is "0" while typeId is "1", so the
                            // reply is ignored and count is left unchanged.
                            if (bean != null && requestTypeId == typeId) {
                                if ("1" == bean.status) {
                                    val decodeData: String =
                                        EncryptUtil.httpdecrypt(bean.data)
                                    val tData: MutableList<NoticeModel> = Gson().fromJson(decodeData,
                                        Array<NoticeModel>::class.java).toMutableList()
                                    // The page size requested is "10", so any shorter page is
                                    // taken as the last one.
                                    start = tData.size == 10
                                    noticeList.addAll(tData)
                                    newsListAdapter.setList(noticeList)
                                } else count = newsListAdapter.loadMoreModule.failPage(count)
                            } else if (requestTypeId == typeId) count = newsListAdapter.loadMoreModule.failPage(count)
                        }

                        override fun onError(response: Response<NewServiceModel>?) {
                            super.onError(response)
                            if (requestTypeId == typeId) count = newsListAdapter.loadMoreModule.failPage(count)
                        }
                    })
            }
        }
    }
}
