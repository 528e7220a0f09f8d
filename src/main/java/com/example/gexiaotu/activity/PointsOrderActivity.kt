/*
 * Shows the user's points-exchange orders as a paged list filtered by the selected tab, fetching
 * 10 rows per page and appending the decrypted results to mList. A tab change, a successful
 * receipt confirmation and any OrderEvent all reset the list the same way: clear mList, push it to
 * the adapter, set count to 1 and refetch. Load-more raises count only while the last page came
 * back full, and failed requests pass count through failPage. EventBus registration happens in
 * onStart and is removed in onDestroy.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSONArray
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.PointsOrderListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.OrderEvent
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.PointsOrderModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.android.material.tabs.TabLayout
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_points_order.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PointsOrderActivity : BaseActivity() {
    /**
     * True only when the last response held exactly 10 rows, matching pageCount, so another page
     * may exist.
     */
    private var start = true
    /**
     * One-based page index sent as pageIndex.
     */
    private var count = 1
    /**
     * Rows gathered across all loaded pages; click positions index straight into it, so it must
     * match what the adapter shows.
     */
    private val mList = ArrayList<PointsOrderModel>()
    private var orderListAdapter=PointsOrderListAdapter()
    /**
     * Status filter sent as o_zt: empty for tab 0, otherwise "2", "3" or "6" for tabs 1 to 3.
     */
    var type=""

    override fun initLayout(): Int {
        return R.layout.activity_points_order
    }

    override fun initData() {
        tv_title.text = "兑换记录"

        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = orderListAdapter

        getShopOrder()
        initListener()
    }

    private fun initListener() {
        iv_back.setOnClickListener {
            finish()
        }
        // 加载更多
        orderListAdapter.loadMoreModule.setOnLoadMoreListener {
            // A short last page ends paging, e.g. 7 rows set start to false, so the next scroll
            // calls loadMoreEnd instead of requesting.
            if (start) {
                count++
                getShopOrder()
            } else orderListAdapter.loadMoreModule.loadMoreEnd()
        }
        orderListAdapter.addChildClickViewIds(R.id.ll_qrsh,R.id.btn_look)
        orderListAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.ll_qrsh -> {
                    val o_dh=mList[position].o_dh.toString()
                    // Posts op "dan" for this row's order number; on success the whole list
                    // reloads from page 1.
                    operOrder(o_dh,"dan")
                }
                R.id.btn_look -> {
                    startActivity(
                        Intent(context, WuliuDetailActivity::class.java)
                            .putExtra("o_dh",mList[position].o_dh)
                            .putExtra("type","2")
                    )
                }
            }

        }
        orderListAdapter.setOnItemClickListener { adapter, view, position ->
            startActivity(
                Intent(context,PointsOrderDetailActivity::class.java)
                    .putExtra("o_dh",mList[position].o_dh)
            )
        }
        tl_tab.addOnTabSelectedListener(object:TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab or any other position leaves type unchanged, but the list still
                // reloads below.
                when(tab?.position) {
                    0 -> {
                        type=""
                    }
                    1 -> {
                        type="2"
                    }
                    2 -> {
                        type="3"
                    }
                    3 -> {
                        type="6"
                    }
                }
                // Clearing before resetting count keeps the new filter's first page from being
                // appended to the old filter's rows.
                mList.clear()
                orderListAdapter.setList(mList)
                count = 1
                getShopOrder()
            }

        })

    }

    // 获取兑换商品订单
    private fun getShopOrder() {
        loadingDialog?.show()

        val params = OkClient.paramsInstance.params
        params?.put("pageCount", "10")
        params?.put("pageIndex", count)
        params?.put("o_zt", type)

        val activity = context
        // Returns before posting when either the context or the params are missing.
        if (activity == null || params == null) return
        OkClient.instance?.post2(params, "BusMall/GetMyOrderByZT", object :
            OkClient.EntityCallBack<NewServiceModel>("GetMyOrderByZT", activity, NewServiceModel::class.java) {
            override fun onSuccess(response: Response<NewServiceModel>?) {
                super.onSuccess(response)
                loadingDialog?.dismiss()
                val newServiceModel = response!!.body()
                if (null != newServiceModel && "1" == newServiceModel.status) {
                    // The payload arrives encrypted in data; it is decrypted first, then parsed as
                    // a JSON array of PointsOrderModel.
                    val list = JSONArray.parseArray(EncryptUtil.httpdecrypt(newServiceModel.data), PointsOrderModel::class.java)
                    if (null != list) {
                        mList.addAll(list)
                        // For example, if page 3 returns 10 rows, start stays true and the next
                        // scroll requests page 4.
                        start = list.size == 10
                    }
                    orderListAdapter.setList(mList)
                } else {
                    // The current page number goes through failPage, and its result becomes the
                    // page number kept for the next attempt.
                    count = orderListAdapter.loadMoreModule.failPage(count)
                }
            }

            override fun onError(response: Response<NewServiceModel>?) {
                super.onError(response)
                // The error path adjusts count through failPage in the same way as a non-"1"
                // status.
                count = orderListAdapter.loadMoreModule.failPage(count)
            }
        })
    }

    // 操作订单（确认收获）
    private fun operOrder(o_dh:String,op:String) {
        val params = OkClient.paramsInstance.params
        params?.put("o_dh", o_dh)
        params?.put("op", op)

        val activity = context
        if (activity == null || params == null) return
        OkClient.instance?.post2(params, "BusMall/OperOrder", object :
            OkClient.EntityCallBack<NewServiceModel>("OperOrder", activity,
                NewServiceModel::class.java
            ) {
            override fun onSuccess(response: Response<NewServiceModel>?) {
                super.onSuccess(response)
                val newServiceModel = response!!.body()
                if (null != newServiceModel && "1" == newServiceModel.status) {
                    // The toast uses the activity's context, because inside the callback object a
                    // plain this refers to the callback.
                    ToastUtil.showShort(this@PointsOrderActivity.context, "确认收货成功")
                    mList.clear()
                    orderListAdapter.setList(mList)
                    count = 1
                    getShopOrder()
                }
            }
        })
    }

    /**
     * Runs on the main thread so the adapter can be changed directly; any OrderEvent reloads from
     * page 1 with the current filter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: OrderEvent) {
        mList.clear()
        orderListAdapter.setList(mList)
        count = 1
        getShopOrder()
    }

    override fun onStart() {
        super.onStart()
        // onStart runs each time the screen becomes visible, so the check prevents registering
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

}
