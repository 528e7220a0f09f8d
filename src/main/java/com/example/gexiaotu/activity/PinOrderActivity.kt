/*
 * Shows the user's group-buying orders as a paged list, filtered by the selected tab. Tab changes,
 * load-more, EventBus events and a successful order operation all change the shared state type,
 * count and mList, then call getOrderSettleList. That call posts the page size, page index and
 * filter, decrypts the reply and appends it to mList, which backs the adapter. After each page,
 * start records whether another page may exist. The activity registers with EventBus in onStart
 * and unregisters in onDestroy.
 */
package com.example.gexiaotu.activity

import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSONObject
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.PinOrderListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.AppraiseEvent
import com.example.gexiaotu.event.OrderEvent
import com.example.gexiaotu.event.PayEvent
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.PinOrderModel
import com.example.gexiaotu.model.ShopOrderDetailModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_pin_order.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PinOrderActivity : BaseActivity() {

    /**
     * Filter sent as zt. Tab 0 sends an empty value, and tabs 1 to 3 send their own position as
     * text.
     */
    var type = ""

    /**
     * True only when the last page had exactly 10 items. While it is false, load-more ends instead
     * of requesting another page.
     */
    var start = true

    /**
     * 1-based page index sent as pageIndex. It is reset to 1 whenever the list is rebuilt, and
     * after a failed page it is replaced by what failPage returns.
     */
    var count = 1

    /**
     * Holds every page loaded so far, and it is the list handed to the adapter. Click positions
     * index into it directly, so it must stay in step with the adapter's data.
     */
    val mList = ArrayList<PinOrderModel>()

    var orderListAdapter = PinOrderListAdapter()

    override fun initLayout(): Int {
        return R.layout.activity_pin_order
    }

    override fun initData() {
        tv_title.text = "拼团订单"
        recycler.layoutManager = LinearLayoutManager(getContext())
        recycler.adapter = orderListAdapter
        getOrderSettleList()
        initListener()
    }

    private fun initListener() {
        // A child view's id must be registered here, or the child click listener below never fires
        // for that view.
        orderListAdapter.addChildClickViewIds(R.id.tv_go_delete)
        orderListAdapter.addChildClickViewIds(R.id.ll_shop)
        orderListAdapter.addChildClickViewIds(R.id.tv_view_pin)
        orderListAdapter.addChildClickViewIds(R.id.tv_order_detail)

        tl_tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab or a position outside 0 to 3 leaves type as it was, and the list is
                // still reloaded.
                when (tab?.position) {
                    0 -> type = ""
                    1 -> type = "1"
                    2 -> type = "2"
                    3 -> type = "3"
                }
                // The list is cleared and count is reset before the reload, so the new filter's
                // first page does not append to results from the old filter.
                mList.clear()
                orderListAdapter.setList(mList)
                count = 1
                getOrderSettleList()
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

        })

        iv_back.setOnClickListener { finish() }

        // Example: page 1 returns 10 items, so start is true and count goes to 2. If page 2
        // returns 7 items, start becomes false and the next load-more ends.
        orderListAdapter.loadMoreModule.setOnLoadMoreListener {
            if (start) {
                count++
                getOrderSettleList()
            } else orderListAdapter.loadMoreModule.loadMoreEnd(false)
        }

        orderListAdapter.setOnItemClickListener { _, view, position ->
            startActivity(Intent(getContext(), PinOrderDetailActivity::class.java).putExtra("o_dh","${mList[position].o_dh}"))
        }

        orderListAdapter.setOnItemChildClickListener { _, view, position ->
            when(view.id){
                R.id.tv_view_pin -> startActivity(Intent(getContext(), PinDetailActivity::class.java).putExtra("id","${mList[position].gid}"))
                // Assumes user_order is non-null and has at least one entry, because the shop id
                // comes from its first element.
                R.id.ll_shop -> startActivity(Intent(getContext(), PinShopDetailActivity::class.java).putExtra("id","${mList[position].user_order!![0].p_id}"))
            }
        }
    }

    /**
     * Fetches one order's detail and decrypts its data field. It then opens
     * UserCodeOrderDetailActivity when sendType is 1 and UserShopOrderDetailActivity for any other
     * value, passing the same o_dh.
     */
    private fun getOnLineOrderView(o_dh: String) {
        val params = OkClient.getParamsInstance().params
        params?.put("o_dh", o_dh)
        getContext()?.let { context ->
            params?.apply {
                OkClient.getInstance()?.post2(this,"Shop/GetOnLineOrderView", object :
                    OkClient.EntityCallBack<NewServiceModel>("GetOnLineOrderView", context, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val body = response!!.body()
                        body?.apply {
                            if ("1" == status) {
                                val shopOrderDetailModel = JSONObject.parseObject(
                                    EncryptUtil.httpdecrypt(data),
                                    ShopOrderDetailModel::class.java
                                )
                                val intent = Intent(getContext(),
                                    if (shopOrderDetailModel.sendType == 1) UserCodeOrderDetailActivity::class.java else
                                        UserShopOrderDetailActivity::class.java
                                )
                                startActivity(intent.putExtra("o_dh", o_dh))
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * This method never resets anything itself. Callers choose between resetting (clear, count =
     * 1) and advancing count before they call it.
     */
    fun getOrderSettleList() {
        loadingDialog?.show()
        val params = OkClient.getParamsInstance().params
        // Page size 10 must match the size == 10 check that sets start.
        params?.put("pageCount", "10")
        params?.put("pageIndex", "$count")
        params?.put("zt", "$type")
        getContext()?.let { context ->
            params?.apply {
                OkClient.getInstance()?.post2(this,"GroupBuying/GetMyOrderByZT_Group", object :
                    OkClient.EntityCallBack<NewServiceModel>("GetMyOrderByZT_Group", context, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        loadingDialog?.dismiss()
                        val body = response!!.body()
                        body?.apply {
                            // Only status "1" fills the list. Any other status leaves it
                            // unchanged and fails a later page.
                            if ("1" == status) {
                                // data arrives encrypted and decrypts to a JSON array of orders.
                                val s = EncryptUtil.httpdecrypt(data)
                                val list = Gson().fromJson(
                                    s,
                                    Array<PinOrderModel>::class.java
                                )
                                val toMutableList = list.toMutableList()
                                this@PinOrderActivity.mList.addAll(toMutableList)
                                // A full page of 10 sets start to true, and a shorter page such as
                                // 3 sets it to false, which stops further paging.
                                start = toMutableList.size == 10
                                // The whole accumulated list is passed again, not only the new
                                // page.
                                orderListAdapter.setList(mList)
                            } else {
                                // Non-"1" statuses and a null body both go through failPage with
                                // the current count, the same as a network error.
                                count = orderListAdapter.loadMoreModule.failPage(count)
                            }
                        } ?: run { count = orderListAdapter.loadMoreModule.failPage(count) }
                    }

                    override fun onError(response: Response<NewServiceModel>?) {
                        super.onError(response)
                        count = orderListAdapter.loadMoreModule.failPage(count)
                    }
                })
            }
        }
    }

    /**
     * Posts an operation code for one order. On status "1" it shows a cancellation toast and
     * rebuilds the list from page 1, and on any other status it does nothing.
     */
    private fun operOnLineOrder(o_dh: String, op: String) {
        val params = OkClient.getParamsInstance().params
        params?.put("o_dh", o_dh)
        params?.put("op", op)
        getContext()?.let { context ->
            params?.apply {
                OkClient.getInstance()?.post2(this,"Order/OperOrder", object :
                    OkClient.EntityCallBack<NewServiceModel>("OperOrder", context, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val body = response!!.body()
                        body?.apply {
                            if ("1" == status) {
                                ToastUtil.showShort(getContext(), "取消成功")
                                mList.clear()
                                orderListAdapter.setList(mList)
                                count = 1
                                getOrderSettleList()
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * All three event handlers do the same reset to page 1 and reload, so any order, pay or
     * appraise event refreshes the list under the current filter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AppraiseEvent) {
        mList.clear()
        orderListAdapter.setList(mList)
        count = 1
        getOrderSettleList()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PayEvent) {
        mList.clear()
        orderListAdapter.setList(mList)
        count = 1
        getOrderSettleList()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: OrderEvent) {
        mList.clear()
        orderListAdapter.setList(mList)
        count = 1
        getOrderSettleList()
    }

    override fun onStart() {
        super.onStart()
        // onStart runs again each time the activity returns to the foreground. This check avoids
        // registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onStart, so the activity stops receiving events once it
        // is destroyed.
        EventBus.getDefault().unregister(this)
    }
}
