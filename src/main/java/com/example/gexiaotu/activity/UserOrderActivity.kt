/*
 * Shows the user's orders as a paged list, filtered by a status code that comes from the intent
 * and can be changed with four tabs. getOrderSettleList posts the current page number and status,
 * decrypts the reply and appends the rows to mList, which backs the adapter. Load-more asks for
 * the next page only while the last page came back full. Changing tabs, a successful cancel, and
 * AppraiseEvent, PayEvent or OrderEvent all reset to page 1 and fetch again. Tapping an order
 * opens a detail screen; orders of type "1" first ask the server which detail screen applies.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.UserOrderListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.AppraiseEvent
import com.example.gexiaotu.event.OrderEvent
import com.example.gexiaotu.event.PayEvent
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.ShopOrderDetailModel
import com.example.gexiaotu.model.UserOrderModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserOrderActivity : BaseActivity() {

    /**
     * Status filter sent as o_zt: "" matches tab 0 and "0", "1" and "3" match tabs 1 to 3.
     */
    var type = ""
    /**
     * True while the last page returned exactly 10 rows; load-more only fetches again while this
     * holds.
     */
    private var start = true
    /**
     * 1-based page index sent as pageIndex; a reset sets it back to 1.
     */
    private var count = 1
    /**
     * Holds every loaded page in order. Click positions from the adapter index into it, so it must
     * match what the adapter shows.
     */
    private val mList = ArrayList<UserOrderModel>()
    private var orderListAdapter = UserOrderListAdapter()

    override fun initLayout() = R.layout.activity_user_order

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "我的订单"
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recycler).adapter = orderListAdapter

        // The !! throws if the intent has no "type" extra. Any value other than the four below
        // selects no tab here but is still sent as the filter.
        type = intent.getStringExtra("type")!!
        when (type) {
            "" -> findViewById<TabLayout>(R.id.tl_tab).getTabAt(0)!!.select()
            "0" -> findViewById<TabLayout>(R.id.tl_tab).getTabAt(1)!!.select()
            "1" -> findViewById<TabLayout>(R.id.tl_tab).getTabAt(2)!!.select()
            "3" -> findViewById<TabLayout>(R.id.tl_tab).getTabAt(3)!!.select()
        }

        // The first fetch runs before initListener attaches the tab listener, so the select() call
        // above does not trigger a second fetch.
        getOrderSettleList()
        initListener()
    }

    private fun initListener() {
        // Only views registered here reach the child click listener below.
        orderListAdapter.addChildClickViewIds(R.id.tv_cancel_order, R.id.tv_again_order, R.id.tv_pay, R.id.tv_appraise)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // Example: page 1 returns 10 rows, so count becomes 2 and page 2 is fetched. If page 2
        // returns 4 rows, start turns false and the next scroll ends loading instead of fetching.
        orderListAdapter.loadMoreModule.setOnLoadMoreListener {
            if (start) {
                count += 1
                getOrderSettleList()
            } else {
                orderListAdapter.loadMoreModule.loadMoreEnd(false)
            }
        }
        // Orders of type "1" need a server lookup to choose their detail screen; all other orders
        // go straight to the consume detail screen.
        orderListAdapter.setOnItemClickListener { _, _, position ->
            if (mList[position].order_type == "1") {
                getOnLineOrderView(mList[position].o_dh.toString())
            } else {
                startActivity(Intent(context, UserConsumeOrderDetailActivity::class.java).putExtra("o_dh", mList[position].o_dh.toString()))
            }
        }

        orderListAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                //取消订单
                R.id.tv_cancel_order -> {
                    // Sends op "cancel"; on success operOnLineOrder reloads the list from page 1.
                    operOnLineOrder(mList[position].o_dh.toString(), "cancel")
                }
                //再来一单
                R.id.tv_again_order -> {
                    // Uses the same routing as tapping the item itself.
                    if (mList[position].order_type == "1") {
                        getOnLineOrderView(mList[position].o_dh.toString())
                    } else {
                        startActivity(Intent(context, UserConsumeOrderDetailActivity::class.java).putExtra("o_dh", mList[position].o_dh.toString()))
                    }
                }
                //支付
                R.id.tv_pay -> {
                    // shop_id and o_dh are passed as they are, without toString as the other
                    // branches use.
                    startActivity(Intent(context, PayActivity::class.java)
                        .putExtra("s_id", mList[position].shop_id)
                        .putExtra("o_dh", mList[position].o_dh)
                    )
                }
                //评价
                R.id.tv_appraise -> {
                    // The appraise button does nothing for orders whose type is not "1".
                    if (mList[position].order_type == "1") {
                        startActivity(Intent(context, AppraiseActivity::class.java)
                            .putExtra("o_dh", mList[position].o_dh.toString())
                            .putExtra("logo", mList[position].shop_logo)
                            .putExtra("name", mList[position].shop_name)
                        )
                    }
                }
            }
        }

        //标签监听
        findViewById<TabLayout>(R.id.tl_tab).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Maps the tab back to its status code, the reverse of the mapping in initData.
                when (tab?.position) {
                    0 -> {
                        type = ""
                    }
                    1 -> {
                        type = "0"
                    }
                    2 -> {
                        type = "1"
                    }
                    3 -> {
                        type = "3"
                    }
                }

                // Clearing the list before fetching page 1 stops rows loaded under the old filter
                // from mixing with the new ones.
                mList.clear()
                orderListAdapter.setList(mList)
                count = 1
                getOrderSettleList()
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
        })
    }

    /**
     * Posts the order number, decrypts data and parses it with fastjson. sendType 1 opens
     * UserCodeOrderDetailActivity and any other value opens UserShopOrderDetailActivity. A status
     * other than "1" opens nothing.
     */
    private fun getOnLineOrderView(o_dh: String){
        // The params object comes from a shared instance, so the puts use safe calls and the null
        // check follows them.
        val params = OkClient.getParamsInstance().params
        params?.put("o_dh", o_dh)
        val context = context ?: return
        if (params == null) return
        val client = OkClient.getInstance() ?: return
        client.post2(
            params,
            "Shop/GetOnLineOrderView",
            object : OkClient.EntityCallBack<NewServiceModel>("GetOnLineOrderView", context, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val newService = response!!.body()
                    if (newService != null) {
                        if ("1" == newService.status) {
                            val data: String = EncryptUtil.httpdecrypt(newService.data)
                            val model: ShopOrderDetailModel = JSONObject.parseObject(data, ShopOrderDetailModel::class.java)
                            startActivity(Intent(context, if (model.sendType == 1) UserCodeOrderDetailActivity::class.java else UserShopOrderDetailActivity::class.java)
                                .putExtra("o_dh", o_dh)
                            )
                        }
                    }
                }
            }
        )
    }

    /**
     * Requests page count with 10 rows per page for status type. Results are appended, so callers
     * that want a fresh list must first clear mList and set count to 1.
     */
    fun getOrderSettleList() {
        loadingDialog?.show()
        val params = OkClient.getParamsInstance().params
        params?.put("pageCount", "10")
        params?.put("pageIndex", count)
        params?.put("o_zt", type)
        val context = context ?: return
        if (params == null) return
        val client = OkClient.getInstance() ?: return
        client.post2(
            params,
            "Order/GetOrderSettleList",
            object : OkClient.EntityCallBack<NewServiceModel>("GetOrderSettleList", context, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    loadingDialog?.dismiss()
                    val newService = response!!.body()
                    if (newService != null) {
                        if ("1" == newService.status) {
                            val data: String = EncryptUtil.httpdecrypt(newService.data)
                            // The decrypted data is a JSON array of orders.
                            val list = Gson().fromJson(data, Array<UserOrderModel>::class.java).toMutableList()
                            mList.addAll(list)
                            // A full page means more may follow. When the total is an exact
                            // multiple of 10, the next request returns an empty page and only then
                            // does start turn false.
                            start = list.size == 10
                            orderListAdapter.setList(mList)
                        } else count = orderListAdapter.loadMoreModule.failPage(count)
                    } else count = orderListAdapter.loadMoreModule.failPage(count)
                }

                // On a network or parse error, as on a non-"1" status, count is replaced by what
                // failPage returns for the load-more module.
                override fun onError(response: Response<NewServiceModel>?) {
                    super.onError(response)
                    count = orderListAdapter.loadMoreModule.failPage(count)
                }
            }
        )
    }

    /**
     * The only caller passes "cancel". The toast reports a successful cancel, and the list is then
     * rebuilt from page 1.
     */
    private fun operOnLineOrder(o_dh: String, op: String) {
        val params = OkClient.getParamsInstance().params
        params?.put("o_dh", o_dh)
        params?.put("op", op)
        val context = context ?: return
        if (params == null) return
        val client = OkClient.getInstance() ?: return
        client.post2(
            params,
            "Order/OperOrder",
            object : OkClient.EntityCallBack<NewServiceModel>("OperOrder", context, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val newService = response!!.body()
                    if (newService != null) {
                        if ("1" == newService.status) {
                            ToastUtil.showShort(context, "取消成功" )
                            mList.clear()
                            orderListAdapter.setList(mList)
                            count = 1
                            getOrderSettleList()
                        }
                    }
                }
            }
        )
    }

    /**
     * Each of the three events below triggers the same reset and reload as a tab change.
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
        // onStart runs each time the activity comes back to the foreground, and EventBus throws if
        // the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Registration lasts until destroy, so events posted while another screen is on top, such
        // as a payment, still refresh this list.
        EventBus.getDefault().unregister(this)
    }
}
