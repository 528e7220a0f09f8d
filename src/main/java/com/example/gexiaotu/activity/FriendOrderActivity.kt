/*
 * Shows a paged list of team orders in a RecyclerView. initData wires up the list and its adapter,
 * requests page 1, and then registers the load-more listener. Each later page is fetched when the
 * adapter's load-more module fires while start is still true. Every successful page is appended to
 * mList, and the whole accumulated list is handed to the adapter. The listener and the request
 * callback share start and count, which decide whether another page is fetched and which one.
 */
package com.example.gexiaotu.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.FriendOrderListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.UserOrderModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response

class FriendOrderActivity : BaseActivity() {
    // true while the last page came back full, so another page may follow
    var start = true
    /**
     * Page number sent as pageIndex. It begins at 1 and is raised before each load-more request,
     * so the call in initData asks for page 1.
     */
    private var count = 1
    /**
     * Holds every item received so far across pages. It is never cleared here, so each setList
     * call receives all pages loaded so far, in order.
     */
    val mList = ArrayList<UserOrderModel>()

    var orderListAdapter: FriendOrderListAdapter = FriendOrderListAdapter()


    override fun initLayout(): Int {
        return R.layout.activity_friend_order
    }

    override fun initData() {
        val tv_title = findViewById<TextView>(R.id.tv_title)
        tv_title.setText("团队订单")

        val recycler = findViewById<RecyclerView>(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(getContext())
        val recycler2 = findViewById<RecyclerView>(R.id.recycler)
        recycler2.adapter = orderListAdapter
        // The first page is requested before the load-more listener is registered, so the listener
        // only governs page 2 onward.
        getOrderSettleList()
        initListener()
    }


    private fun initListener() {
        val iv_back = findViewById<ImageView>(R.id.iv_back)
        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })

        orderListAdapter?.loadMoreModule?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                // Example: page 1 returned 10 items, so start is true and count goes to 2 for the
                // next request; had it returned 6, loading would be marked ended instead.
                if (start) {
                    count++
                    getOrderSettleList()
                } else {
                    orderListAdapter?.loadMoreModule?.loadMoreEnd()
                }
            }
        })
    }


    private fun getOrderSettleList() {
        getLoadingDialog()?.show()
        var params = OkClient.getParamsInstance()?.getParams()
        // pageCount stays 10 to match the size check in onSuccess; changing one without the other
        // breaks detection of the last page.
        params?.put("pageCount", "10") //每页条数
        params?.put("pageIndex", count) //页码
        var context = getContext()
        if (context != null && params != null) {
            OkClient.getInstance()
                ?.post2(params, "Order/GetDirectOrderSettle", object :
                    OkClient.EntityCallBack<NewServiceModel>(
                        "GetDirectOrderSettle",
                        context,
                        NewServiceModel::class.java
                    ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        getLoadingDialog()?.dismiss()
                        var serviceModel = response!!.body()
                        if (serviceModel != null) {
                            // Only status "1" counts as success. Any other status, or a missing
                            // body, passes the current count to failPage, and its result replaces
                            // count.
                            if ("1" == serviceModel.status) {
                                // The data field goes through EncryptUtil.httpdecrypt before Gson
                                // reads it as a JSON array of UserOrderModel.
                                val data = EncryptUtil.httpdecrypt(serviceModel.data)
                                val list = Gson().fromJson(data, Array<UserOrderModel>::class.java).toMutableList()
                                mList.addAll(list)
                                // A page shorter than the requested 10 means there is no further
                                // page; for example, 4 items sets start to false.
                                start = list.size == 10
                                orderListAdapter?.setList(mList)
                            } else count = orderListAdapter.loadMoreModule.failPage(count)
                        } else count = orderListAdapter.loadMoreModule.failPage(count)
                    }

                    override fun onError(response: Response<NewServiceModel>?) {
                        super.onError(response)
                        count = orderListAdapter.loadMoreModule.failPage(count)
                    }
                })
        }
    }
}
