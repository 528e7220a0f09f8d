/*
 * Shows the user's shop orders as a paged list, filtered by a status tab and a search keyword, and
 * fetches each page through MyOrderListCallback. Every trigger (search, tab change, load-more or
 * an OrderEvent from EventBus) adjusts keyword, type, count or mList and then calls getShopOrder.
 * The callback writes the parsed page back into mList, start and count. Row clicks read orders
 * from mList by position, so the list must stay in step with what the adapter shows.
 */
package com.example.gexiaotu.activity

import android.content.Context
import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.OrderListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.OrderEvent
import com.example.gexiaotu.model.MyOrderModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_my_order.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyOrderActivity : BaseActivity() {
    override fun initLayout(): Int {
        return R.layout.activity_my_order
    }
    /**
     * Status filter sent as o_zt; it starts empty, the same value the first tab sets.
     */
    var type = String()
    /**
     * True while the last page returned exactly 10 orders; when false, load-more reports the end
     * instead of fetching.
     */
    internal var start = true
    internal var count = 1
    private var keyword = ""
    /**
     * All loaded pages for the current keyword and tab; it is cleared on each new search, tab
     * change or event.
     */
    internal val mList = arrayListOf<MyOrderModel>()
    internal var orderListAdapter = OrderListAdapter()
    override fun initData() {
        tv_title.text = "我的订单"
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = orderListAdapter
        getShopOrder()
        initListener()
    }

    private fun initListener() {
        // Only the IME search action is handled: it hides the keyboard, stores the typed keyword
        // and reloads from page 1. Returning true consumes the action, and false leaves other
        // actions to default handling.
        et_search.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                    currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS
                )
                keyword = et_search.text.toString()
                count = 1
                mList.clear()
                // The adapter is given the emptied list at once, so stale rows disappear before
                // the new page arrives.
                orderListAdapter.setList(mList)
                getShopOrder()
                return@OnEditorActionListener true
            }
            false
        })

        iv_back.setOnClickListener { finish() }

        orderListAdapter.loadMoreModule.setOnLoadMoreListener {
            if (start) {
                count++
                getShopOrder()
            } else {
                orderListAdapter.loadMoreModule.loadMoreEnd()
            }
        }
        // Only rows whose o_zt is "5" open the detail screen, keyed by the order number o_dh; taps
        // on other rows do nothing.
        orderListAdapter.setOnItemClickListener { _, _, i -> if (mList[i].o_zt == "5") startActivity(Intent(context, OrderDetailActivity::class.java).putExtra("o_dh", mList[i].o_dh)) }
        // Child clicks reach the listener only for ids registered here, so btn_buy and btn_look
        // must be added before their clicks are seen.
        orderListAdapter.addChildClickViewIds(R.id.btn_buy)
        orderListAdapter.addChildClickViewIds(R.id.btn_look)
        orderListAdapter.setOnItemChildClickListener { _, view, i ->
            when (view.id) {
                R.id.btn_buy -> {
                    // The whole order model goes in as the "model" extra, so MyOrderModel must be
                    // a type that Intent extras accept.
                    startActivity(Intent(context, ConfirmOrderActivity::class.java).putExtra("model", mList[i]))
                }
                R.id.btn_look -> {
                    startActivity(Intent(context, WuliuDetailActivity::class.java).putExtra("o_dh", mList[i].o_dh).putExtra("type", "1"))
                }
            }
        }

        tl_tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Maps tab position to the o_zt filter: 0 → "", 1 → "2", 2 → "3", 3 → "4". Any
                // other position keeps the previous type but still reloads.
                when (tab?.position) {
                    0 -> {
                        type = ""
                    }
                    1 -> {
                        type = "2"
                    }
                    2 -> {
                        type = "3"
                    }
                    3 -> {
                        type = "4"
                    }
                }
                mList.clear()
                orderListAdapter.setList(mList)
                count = 1
                getShopOrder()
            }
        })
    }

    /**
     * Builds the page request from count, keyword and type, with a fixed page size of 10 that the
     * callback's full-page check relies on.
     */
    private fun getShopOrder() {
        loadingDialog?.show()
        val params = OkClient.paramsInstance.params
        params?.put("pageCount", "10")
        params?.put("pageIndex", count)
        params?.put("prod_name", keyword)
        params?.put("o_zt", type)
        val host = context
        if (host != null && params != null) {
            OkClient.instance?.post(
                params,
                "DtShop/GetShopOrder",
                MyOrderListCallback(
                    "GetShopOrder", host, NewServiceModel::class.java, host, this, params
                )
            )
        }
    }
    /**
     * Delivered on the main thread, so it can touch the adapter directly; any posted OrderEvent
     * reloads from page 1 with the current filters.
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
        // onStart runs each time the screen becomes visible, so the check keeps the activity from
        // registering with EventBus twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here pairs with the registration in onStart, so a destroyed activity no
        // longer receives OrderEvent.
        EventBus.getDefault().unregister(this)
    }

}
