/*
 * Shows a paged, searchable list of orders, fetching ten rows per page from "Order/GetOrderList"
 * and decrypting the JSON payload into DataListModel rows. Pull-to-refresh and the search button
 * reset to page 1, clear the accumulated list and bump requestGen, so responses to superseded
 * requests are dropped. Load-more advances the page only while the last page came back full. A
 * RefundEvent from EventBus also clears the list and refetches page 1. Row buttons either dial the
 * row's number or open a detail screen with its order id.
 */
package com.example.gexiaotu.fragment

import android.content.Intent
import android.net.Uri
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.example.gexiaotu.R
import com.example.gexiaotu.activity.DataDetailActivity
import com.example.gexiaotu.adapter.DataListAdapter
import com.example.gexiaotu.base.BaseFragment
import com.example.gexiaotu.event.RefundEvent
import com.example.gexiaotu.model.DataListModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.KeyBoardUtils
import com.example.gexiaotu.myUtils.PermissionUtil
import com.example.gexiaotu.myUtils.StorageAppInfoUtil
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import com.scwang.smart.refresh.header.ClassicsHeader
import kotlinx.android.synthetic.main.fragment_data.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DataFragment : BaseFragment() {
    /**
     * Holds every page loaded since the last reset; the whole list is handed to the adapter after
     * each successful page.
     */
    val mList = ArrayList<DataListModel>()
    /**
     * True while the last page held ten rows; it gates load-more and starts true, so the first
     * load-more is allowed.
     */
    var start = true
    /**
     * One-based page index, sent as pageIndex.
     */
    private var count = 1
    /**
     * Each request captures this value; a response whose captured value no longer matches is
     * ignored.
     */
    private var requestGen = 0
    var dataListAdapter = DataListAdapter()
    /**
     * Sent as o_zt; nothing here changes it.
     */
    private var typeID = "1"
    private var keyword = ""

    override fun initLayout(): Int {
        return R.layout.fragment_data
    }

    override fun initData(view: View) {
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = dataListAdapter
        refreshLayout.setRefreshHeader(ClassicsHeader(context))
        refreshLayout.setOnRefreshListener {
            KeyBoardUtils.hideKeyboard(refreshLayout)
            et_search.text.clear()
            keyword = ""
            count = 1
            // Bumped before refetching, so a load-more still in flight cannot append an old page
            // to the cleared list. For example, a page-3 reply arriving after a refresh is
            // discarded.
            requestGen++
            mList.clear()
            getOrderList()
        }
        tv_search.setOnClickListener {
            KeyBoardUtils.hideKeyboard(tv_search)
            keyword = et_search.text.toString()
            count = 1
            requestGen++
            mList.clear()
            getOrderList()
        }
        dataListAdapter.loadMoreModule.setOnLoadMoreListener {
            // When the last page was short, no request is made and the adapter shows its
            // end-of-list state.
            if (start) {
                count++
                getOrderList()
            } else {
                dataListAdapter.loadMoreModule.loadMoreEnd()
            }
        }

        dataListAdapter.addChildClickViewIds(
            R.id.iv_call_data_list_item,
            R.id.tv_detail_data_list_item
        )
        dataListAdapter.setOnItemChildClickListener { _, view1, position ->
            when (view1.id) {
                R.id.iv_call_data_list_item -> {
                    // The call is placed only when this check returns true; ACTION_CALL dials
                    // without a confirmation screen.
                    if (PermissionUtil.CALL_PHONE(requireActivity())) {
                        val intent = Intent(Intent.ACTION_CALL)
                        // position indexes the adapter's own copy of the rows it is showing.
                        val date = Uri.parse("tel:" + dataListAdapter.getItem(position).u_sj)
                        intent.data = date
                        startActivity(intent)
                    }

                }
                R.id.tv_detail_data_list_item -> {
                    startActivity(
                        Intent(
                            context, DataDetailActivity::class.java
                        ).putExtra("id", dataListAdapter.getItem(position).order_id)
                    )
                }
            }
        }
        getOrderList()

    }

    private fun getOrderList() {
        // Snapshot compared in both callbacks to detect a newer refresh or search.
        val gen = requestGen
        val params = OkClient.paramsInstance.params
        params?.put("shop_id", StorageAppInfoUtil.getInfo("shop_id", requireContext()))
        params?.put("pageCount", "10")
        params?.put("pageIndex", count)
        params?.put("o_zt", typeID)
        params?.put("keyword", keyword)
        // The request is sent only when the fragment has a context and params is non-null;
        // otherwise no callback runs and the refresh indicator is never finished.
        context?.let { context ->
            params?.let { params1 ->
                OkClient.instance?.post(params1,
                    "Order/GetOrderList",
                    object :
                        OkClient.EntityCallBack<NewServiceModel>("GetOrderList",
                            context,
                            NewServiceModel::class.java
                        ) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            if (gen != requestGen) return
                            refreshLayout.finishRefresh()
                            // Non-null assertion: a null response throws here.
                            val body = response!!.body()
                            // Status "1" marks success; any other status takes the failure path,
                            // where failPage supplies the new page index.
                            if (body != null && "1" == body.status) {
                                // The payload arrives encrypted
                                val jsonStr = EncryptUtil.httpdecrypt(body.data)
                                val list: MutableList<DataListModel> = Gson().fromJson(
                                    jsonStr,
                                    Array<DataListModel>::class.java
                                ).toMutableList()
                                mList.addAll(list)
                                // A full page means more may follow
                                start = list.size == 10
                                dataListAdapter.setList(mList)
                            } else count = dataListAdapter.loadMoreModule.failPage(count)
                        }

                        override fun onError(response: Response<NewServiceModel>?) {
                            super.onError(response)
                            if (gen != requestGen) return
                            refreshLayout.finishRefresh()
                            // Same page handling as a non-"1" status, after the refresh indicator
                            // is stopped.
                            count = dataListAdapter.loadMoreModule.failPage(count)
                        }
                    })
            }
        }

    }

    override fun onStart() {
        super.onStart()
        // The isRegistered check matters because onStart can run many times, while unregistering
        // happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Refetches page 1 without clearing keyword, so an active search term stays applied.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(refundEvent: RefundEvent?) {
        count = 1
        mList.clear()
        getOrderList()
    }

}
