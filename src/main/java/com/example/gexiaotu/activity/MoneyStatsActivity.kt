/*
 * Shows paged collection statistics for the stored shop, switching between a daily and a monthly
 * view through two tabs. Tab selection and load-more both call getOrderList, which asks the
 * endpoint chosen by type for page count, 10 rows at a time. Successful pages are decrypted,
 * parsed and appended to mList. A full page of 10 sets start, so the next load-more asks for the
 * following page.
 */
package com.example.gexiaotu.activity

import androidx.recyclerview.widget.LinearLayoutManager

import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.MoneyStatsListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.MoneyStatsModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.StorageAppInfoUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.lzy.okgo.model.Response

import kotlinx.android.synthetic.main.activity_money_stats.*

class MoneyStatsActivity : BaseActivity() {
    val mList = mutableListOf<MoneyStatsModel>()
    // True while the last page came back full with 10 rows; once it turns false, load-more is
    // ended instead of requesting more.
    var start = true
    // One-based page index sent as pageIndex; selecting a tab resets it to 1.
    private var count = 1
    var dataListAdapter = MoneyStatsListAdapter()
    private var type = "1" //1：日 2：月

    override fun initLayout(): Int {
        return R.layout.activity_money_stats
    }

    override fun initData() {
        tv_title.text = "收款统计"
        iv_back.setOnClickListener {
            finish()
        }

        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = dataListAdapter

        tl_tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                count = 1
                mList.clear()
                // Tab 0 maps to "1" (daily) and any other tab to "2" (monthly), which picks
                // ShopDataDaily or ShopDataMonthly.
                type = if (tab!!.position == 0) "1" else "2"
                getOrderList()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })

        dataListAdapter.loadMoreModule.setOnLoadMoreListener {
            //上次返回的数据满页则继续加载下一页，否则结束加载
            if (start) {
                count += 1
                getOrderList()
            } else {
                dataListAdapter.loadMoreModule.loadMoreEnd()
            }
        }

        getOrderList()
    }

    private fun getOrderList() {
        val urlTag = if (type == "1") "ShopDataDaily" else "ShopDataMonthly"
        // The type at request time is captured, so a response that arrives after the user switched
        // tabs is dropped instead of mixing daily and monthly rows.
        val requestType = type
        val params = OkClient.getParamsInstance().params
        params?.put("shop_id", StorageAppInfoUtil.getInfo("shop_id", context!!))
        params?.put("pageCount", "10")
        params?.put("pageIndex", count)
        val activity = context
        if (activity == null || params == null) return
        OkClient.getInstance()?.post(params, "DtShop/$urlTag", object :
            OkClient.EntityCallBack<NewServiceModel?>(
                urlTag,
                activity, NewServiceModel::class.java
            ) {

            override fun onSuccess(response: Response<NewServiceModel?>) {
                super.onSuccess(response)
                if (requestType != type) return

                val data = response.body()
                if (data == null || "1" != data.status) {
                    // On a missing body or a status other than "1", count takes the value failPage
                    // returns for the load-more module.
                    count = dataListAdapter.loadMoreModule.failPage(count)
                    return
                }

                val model = EncryptUtil.httpdecrypt(data.data)
                val result = Gson().fromJson(model, Array<MoneyStatsModel>::class.java).toMutableList()
                mList.addAll(result)
                // Example: with pageCount 10, a page of 7 rows sets start to false, and the next
                // load-more call ends loading.
                start = result.size == 10

                dataListAdapter.setList(mList)
            }

            override fun onError(response: Response<NewServiceModel?>?) {
                super.onError(response)
                if (requestType != type) return
                count = dataListAdapter.loadMoreModule.failPage(count)
            }
        })
    }
}
