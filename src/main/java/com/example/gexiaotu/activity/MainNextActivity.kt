/*
 * Shows shop products of one category in a two-column grid, with a tab strip for switching
 * categories and the starting category taken from the "id" intent extra. initData sets up the view
 * and calls loadData, which fetches the categories, adds one tab per category and selects the
 * matching tab. Selecting a tab resets paging and calls GetHotDtProdList, which posts page, size
 * and category and appends the decrypted items to mList. Load-more raises count while start says
 * the last page was full, and requestSeq makes replies to superseded requests be ignored.
 */
package com.example.gexiaotu.activity

import android.content.Intent

import androidx.recyclerview.widget.GridLayoutManager

import com.alibaba.fastjson.JSONArray
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.HotItemAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.GetBankDictBean
import com.example.gexiaotu.model.MessageShopModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.android.material.tabs.TabLayout
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_main_next.*

class MainNextActivity : BaseActivity() {

    // Stays false until loadData meets the category whose param1 equals the "id" extra, so the
    // automatic selection of the first added tab fetches nothing; if no category matches, tab
    // changes never load.
    var load = false
    // Holds the categories in tab order, so a tab position indexes it directly.
    val bankDictBean = ArrayList<GetBankDictBean>()
    val mList = ArrayList<MessageShopModel>()
    private var shopAdapter = HotItemAdapter()
    // True when the last page came back with exactly 10 items, which is taken to mean more may
    // follow.
    var start = true
    // One-based page index sent as pageIndex; a tab change sets it back to 1.
    private var count = 1
    var typeID = ""
    // Raised once per list request; each callback compares its captured value against it.
    private var requestSeq = 0

    override fun initData() {
        tv_title.text = intent.getStringExtra("title")
        iv_back.setOnClickListener { finish() }

        val mGridLayoutManager = GridLayoutManager(getContext(), 2)
        recycler.layoutManager = mGridLayoutManager
        recycler.adapter = shopAdapter
        loadData()
        initListener()
    }

    private fun initListener() {
        tl_tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (load) {
                    count = 1
                    // The list is emptied before the request so items of the old category never
                    // mix with the new category's first page.
                    mList.clear()
                    shopAdapter.setList(mList)
                    typeID = bankDictBean[tab!!.position].param1.toString()
                    GetHotDtProdList()
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }
        })

        // The page is raised before loading; a short page has set start false and ends paging.
        shopAdapter.loadMoreModule.setOnLoadMoreListener {
            if (start) {
                count++
                GetHotDtProdList()
            } else {
                shopAdapter.loadMoreModule.loadMoreEnd()
            }
        }

        // The position indexes mList, which holds every page loaded for the current category.
        shopAdapter.setOnItemClickListener { _, _, position ->
            startActivity(
                Intent(getContext(), ShopDetailActivity::class.java)
                    .putExtra("id", mList[position].id).putExtra("type", "1")
            )
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_main_next
    }

    private fun loadData() {
        val params = OkClient.getParamsInstance().params
        val context = getContext()
        if (context != null && params != null) {
            OkClient.getInstance()?.post(
                params,
                "BusMall/BusProdCateList",
                object : OkClient.EntityCallBack<NewServiceModel>(
                    "BusProdCateList",
                    context,
                    NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val mModel = response!!.body() ?: return

                        if ("1" == mModel.status) {
                            val bankDict = JSONArray.parseArray(
                                EncryptUtil.httpdecrypt(mModel.data),
                                GetBankDictBean::class.java
                            )
                            // Filled before any tab is added, because select() below fires
                            // onTabSelected at once, and that reads bankDictBean at the tab's
                            // position.
                            bankDictBean.addAll(bankDict)
                            for (i in bankDict.indices) {
                                tl_tab.addTab(
                                    tl_tab.newTab().setText(bankDict[i].codeName)
                                )

                                if (bankDict[i].param1 == intent.getStringExtra("id")) {
                                    load = true
                                    tl_tab.getTabAt(i)?.select()
                                    // TabLayout already selects the first tab when it is added, so
                                    // select() on tab 0 only reports a reselect, which is ignored;
                                    // the first page is therefore requested here. For a later
                                    // index, select() reaches onTabSelected, which does the
                                    // loading.
                                    if (i == 0) {
                                        typeID = bankDict[i].param1.toString()
                                        GetHotDtProdList()
                                    }
                                }
                            }
                        }
                    }
                })
        }
    }

    /**
     * 加载当前分类的商品列表
     */
    fun GetHotDtProdList() {
        val params = OkClient.getParamsInstance().params
        params?.put("pageCount", "10")
        // The load-more listener increments count before calling, so this sends the next page.
        params?.put("pageIndex", count)
        params?.put("cateID", typeID)
        // Only the most recent request may change the list.
        val seq = ++requestSeq
        val context = getContext()
        if (context != null && params != null) {
            OkClient.getInstance()?.post(
                params,
                "BusMall/GetDtProdList",
                object : OkClient.EntityCallBack<NewServiceModel>(
                    "GetDtProdList",
                    context,
                    NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val mModel = response!!.body() ?: return
                        // Example: a request for tab A takes seq 3, then the user switches to tab
                        // B and its request takes seq 4; A's reply sees 3 != 4 and is dropped, so
                        // it cannot append to B's list.
                        if (seq != requestSeq) return

                        if ("1" == mModel.status) {
                            val MainSalesList = JSONArray.parseArray(
                                EncryptUtil.httpdecrypt(mModel.data),
                                MessageShopModel::class.java
                            )
                            if (MainSalesList != null) {
                                mList.addAll(MainSalesList)
                                // Example: pages of 10 and then 7 items leave start false after
                                // the second, so the next load-more call ends paging.
                                start = MainSalesList.size == 10
                            }
                            shopAdapter.setList(mList)
                        } else count = shopAdapter.loadMoreModule.failPage(count)
                    }

                    override fun onError(response: Response<NewServiceModel>?) {
                        super.onError(response)
                        // The page number is handed to failPage and replaced by its result; a
                        // reply to a superseded request leaves count as it is.
                        if (seq == requestSeq) count = shopAdapter.loadMoreModule.failPage(count)
                    }
                })
        }
    }
}
