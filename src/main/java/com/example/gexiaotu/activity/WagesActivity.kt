/*
 * Shows a wages balance with a paged list of detail rows that can be filtered to all, incoming or
 * outgoing records. initData attaches the adapter, then fetches the totals and the first page.
 * Later pages come from the load-more listener, and the three filter tabs restart the list; both
 * paths go through getBalanceDetailList, which appends each page to mList. The page index count,
 * the filter type and the generation counter requestGen are shared state, so a tab click resets
 * the page and bumps the generation before refetching. A WithdrawalEvent from the EventBus reloads
 * both the list and the totals.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.BalanceDetailAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.WithdrawalEvent
import com.example.gexiaotu.model.BalanceDataModel
import com.example.gexiaotu.model.BalanceDetailModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WagesActivity : BaseActivity(), View.OnClickListener {
    /**
     * Accumulates every page loaded for the current filter. It is cleared whenever paging
     * restarts, and the adapter is always handed this whole list.
     */
    private val mList = ArrayList<BalanceDetailModel>()
    @JvmField
    var walletDetailAdapter = BalanceDetailAdapter()
    /**
     * Stays true while the last page came back full with 10 rows. When false, the load-more
     * listener ends loading instead of requesting another page.
     */
    var start = true
    /**
     * 1-based page index sent as pageIndex. It is incremented before each load-more request and
     * reset to 1 on a restart.
     */
    private var count = 1
    /**
     * Each response compares the value captured when its request was sent with this one and is
     * dropped if a tab was clicked in between. This keeps a late page from the old filter out of
     * the new list.
     */
    private var requestGen = 0
    /**
     * Sent as direct: empty for the all tab, "1" for the get tab and "-1" for the use tab.
     */
    private var type = ""

    /**
     * Endpoint names, prefixed with "UserInfo/" for the URL and also passed as the callback's
     * first argument; both are set in initData before any request.
     */
    private var method = ""
    private var method2 = ""
    override fun initLayout(): Int {
        return R.layout.activity_wages
    }

    /**
     * The adapter must be attached before initListener reaches its loadMoreModule and before any
     * response calls setList.
     */
    override fun initData() {
        method = "GetWagesDetailList"
        method2 = "GetWagesSum"
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recycler).adapter = walletDetailAdapter
        initListener()
        getBalanceSum()
        getBalanceDetailList()
    }

    private fun initListener() {
        walletDetailAdapter.loadMoreModule.setOnLoadMoreListener {
            // Example: a first page of 10 rows leaves start true, so count goes from 1 to 2 and
            // page 2 is requested. A page of 7 rows sets start false, and the next trigger ends
            // load-more.
            if (start) {
                count++
                getBalanceDetailList()
            } else {
                walletDetailAdapter.loadMoreModule.loadMoreEnd()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> finish()
            R.id.tv_withdraw -> {
                val intent = Intent(context, WithdrawalMethodActivity::class.java)
                intent.putExtra("type", "1")
                // Forwards the balance text exactly as it stands on screen, which is whatever
                // getBalanceSum last wrote there.
                intent.putExtra("balance", findViewById<TextView>(R.id.tv_money).text.toString())
                startActivity(intent)
            }
            R.id.tv_all -> {
                // Each tab sets its own filter, colors itself red_43 and greys the other two, then
                // restarts paging from page 1 with an empty list.
                type = ""
                findViewById<TextView>(R.id.tv_all).setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.red_43
                    )
                )
                findViewById<TextView>(R.id.tv_get).setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.gray_999
                    )
                )
                findViewById<TextView>(R.id.tv_use).setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.gray_999
                    )
                )
                count = 1
                // Bumping the generation invalidates any list request still in flight for the
                // previous filter.
                requestGen++
                mList.clear()
                getBalanceDetailList()
            }
            R.id.tv_get -> {
                type = "1"
                findViewById<TextView>(R.id.tv_get).setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.red_43
                    )
                )
                findViewById<TextView>(R.id.tv_all).setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.gray_999
                    )
                )
                findViewById<TextView>(R.id.tv_use).setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.gray_999
                    )
                )
                count = 1
                requestGen++
                mList.clear()
                getBalanceDetailList()
            }
            R.id.tv_use -> {
                type = "-1"
                findViewById<TextView>(R.id.tv_use).setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.red_43
                    )
                )
                findViewById<TextView>(R.id.tv_get).setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.gray_999
                    )
                )
                findViewById<TextView>(R.id.tv_all).setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.gray_999
                    )
                )
                count = 1
                requestGen++
                mList.clear()
                getBalanceDetailList()
            }
        }
    }

    private fun getBalanceDetailList() {
        // The generation is captured now so that both callbacks can tell whether the filter
        // changed while this request was pending.
        val gen = requestGen
        // The shared params object gets pageCount, pageIndex and direct added. Nothing is sent if
        // it is null or the context is gone.
        val params = OkClient.paramsInstance.params
        params?.put("pageCount", 10.toString())
        params?.put("pageIndex", count)
        params?.put("direct", type)
        context?.let {
            if (params != null) {
                OkClient.instance?.post2(
                    params, "UserInfo/" + method,
                    object : OkClient.EntityCallBack<NewServiceModel>(method, it, NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            // A stale response returns before it touches mList, start or count.
                            if (gen != requestGen) return
                            val model = response!!.body()
                            if (model != null && "1" == model.status) {
                                // model.data goes through EncryptUtil.httpdecrypt, and Gson parses
                                // the result as an array of detail rows.
                                val jsonList = EncryptUtil.httpdecrypt(model.data)
                                val temp =
                                    Gson().fromJson<Array<BalanceDetailModel>>(
                                        jsonList,
                                        Array<BalanceDetailModel>::class.java
                                    )
                                        .toMutableList()
                                mList.addAll(temp)
                                // Only a full page of 10 rows keeps load-more going; any shorter
                                // page marks the end.
                                start = temp.size == 10
                                // setList receives the accumulated mList rather than just this
                                // page, so the adapter shows every page loaded so far.
                                walletDetailAdapter.setList(mList)
                            } else {
                                // On an empty body or a status other than "1", count is replaced
                                // by the value failPage returns for it, leaving the page
                                // bookkeeping to that helper.
                                count = walletDetailAdapter.loadMoreModule.failPage(count)
                            }
                        }

                        override fun onError(response: Response<NewServiceModel>?) {
                            super.onError(response)
                            if (gen != requestGen) return
                            // Transport errors get the same failPage handling, but only when the
                            // generation still matches.
                            count = walletDetailAdapter.loadMoreModule.failPage(count)
                        }
                    })
            }
        }
    }

    /**
     * Adds no paging or filter parameters, so the totals do not depend on the selected tab.
     */
    private fun getBalanceSum() {
        val params = OkClient.paramsInstance.params
        context?.let {
            if (params != null) {
                OkClient.instance?.post2(
                    params, "UserInfo/" + method2,
                    object : OkClient.EntityCallBack<NewServiceModel>(method2, it, NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            val model = response!!.body()
                            if (model != null && "1" == model.status) {
                                val `is` = EncryptUtil.httpdecrypt(model.data)
                                val data = Gson().fromJson(`is`, BalanceDataModel::class.java)
                                // wages_left fills the balance that the withdraw button forwards.
                                // The get and use tab captions get fixed prefixes before sun_get
                                // and sum_use.
                                findViewById<TextView>(R.id.tv_money).text = data.wages_left
                                findViewById<TextView>(R.id.tv_get).text = "获得" + data.sun_get
                                findViewById<TextView>(R.id.tv_use).text = "使用" + data.sum_use
                            }
                        }
                    })
            }
        }
    }

    /**
     * Delivered on the main thread because it changes mList and starts requests whose callbacks
     * update views. After a withdrawal, paging restarts from page 1 for the current filter and the
     * totals are fetched again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: WithdrawalEvent) {
        count = 1
        mList.clear()
        getBalanceDetailList()
        getBalanceSum()
    }

    override fun onStart() {
        super.onStart()
        // The isRegistered check keeps repeated onStart calls from registering twice.
        // Unregistering happens only in onDestroy, so events still arrive while the activity is
        // stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
