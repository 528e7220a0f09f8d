package com.example.gexiaotu.activity

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.PeopleStatsListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.PeopleStatsModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.StorageAppInfoUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.lzy.okgo.model.Response

class PeopleStatsActivity : BaseActivity() {
    /**
     * Holds every page fetched for the current tab. The adapter is given this whole list after
     * each successful page.
     */
    val mList: ArrayList<PeopleStatsModel> =  ArrayList()
    /**
     * Set after each response to whether that page came back full, which tells load-more whether
     * another page may exist.
     */
    var start = true
    private var count = 1
    var dataListAdapter = PeopleStatsListAdapter()
    private var type = "1"
    private var tabGeneration = 0

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "客户统计"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recycler).adapter = dataListAdapter

        findViewById<TabLayout>(R.id.tl_tab).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Switching tabs starts again at page 1 with an empty list, so rows from the other
                // period never mix with the new ones.
                count = 1
                tabGeneration++
                mList.clear()
                // Tab 0 asks for daily figures and any other tab asks for monthly ones.
                type = if (tab!!.position ==0){
                    "1"
                }else {
                    "2"
                }
                getOrderList()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })

        dataListAdapter.loadMoreModule.setOnLoadMoreListener(object : OnLoadMoreListener{
            override fun onLoadMore() {
                // When start is false, load-more ends instead of requesting a page past the last
                // full one.
                if (start){
                 // 处理加载更多事件
                 count++
                     getOrderList()
                }else{
                    dataListAdapter.loadMoreModule.loadMoreEnd()
                }
             }
        })

        getOrderList()
    }

    private fun getOrderList(){
        val api = if (type == "1") {
            "ClientDataDaily"
        }else {
            "ClientDataMonthly"
        }
        val params = OkClient.getParamsInstance().params
        params?.put("shop_id", StorageAppInfoUtil.getInfo("shop_id", context!!))
        params?.put("pageCount", "10")
        // pageIndex starts at 1 and is raised before each load-more request.
        params?.put("pageIndex", count)
        val requestGeneration = tabGeneration
        context?.let { context ->
            params?.let {
                OkClient.getInstance()?.post(it,  "Records/$api", object :
                    OkClient.EntityCallBack<NewServiceModel>(api, context, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        if (requestGeneration != tabGeneration) return
                        val mBaseBean = response!!.body()
                        if (mBaseBean != null && "1" == mBaseBean.status) {
                            val d = EncryptUtil.httpdecrypt(mBaseBean.data)
                            val content = Gson().fromJson(d, Array<PeopleStatsModel>::class.java).toMutableList()
                            mList.addAll(content)
                            // A page shorter than pageCount 10 is the last page. For example, 7
                            // rows set start to false.
                            start = content.size == 10
                            dataListAdapter.setList(mList)
                        } else {
                            count = dataListAdapter.loadMoreModule.failPage(count)
                        }
                    }

                    override fun onError(response: Response<NewServiceModel>?) {
                        super.onError(response)
                        if (requestGeneration == tabGeneration) {
                            count = dataListAdapter.loadMoreModule.failPage(count)
                        }
                    }
                })
            }
        }
    }

    override fun initLayout(): Int = R.layout.activity_money_stats
}
