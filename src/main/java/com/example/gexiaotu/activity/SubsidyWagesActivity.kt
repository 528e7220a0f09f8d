/*
 * Shows the allowance balance and a paged list of its entries. initData wires the list, the three
 * filter tabs and the withdraw button, then requests the sum and the first page. getPerkDetailList
 * and the load-more listener share count (the page index), start (whether the last page was full)
 * and mList, which builds up page by page. requestGen stamps each list request, so a reply that
 * arrives after filter() switched tabs is dropped. While registered on EventBus, between onStart
 * and onDestroy, onEvent restarts paging and reloads both the list and the sum.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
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
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The allowance ("津贴", perk) balance of the business centre and its entries, filtered by
 * direction; withdrawing goes through WithdrawalMethodActivity with type "2" (typeID "Perk").
 * A WithdrawalEvent reloads balance and entries.
 */
class SubsidyWagesActivity : BaseActivity() {
    /**
     * Holds every page loaded so far; the adapter is given this whole list after each page
     * arrives.
     */
    private val mList = ArrayList<BalanceDetailModel>()
    private val mAdapter = BalanceDetailAdapter()
    /**
     * True while the last page came back with exactly 10 items; false makes the next load-more
     * call end loading instead of sending a request.
     */
    private var start = true
    /**
     * Page index sent as pageIndex, starting at 1. The load-more listener raises it before a
     * request, and a failed request steps it back.
     */
    private var count = 1
    /**
     * Each list request captures this value and filter() increments it, so a reply from before a
     * tab switch no longer matches and returns without touching the list.
     */
    private var requestGen = 0
    /** Sent as "direct": "" all entries, "1" gains, "-1" uses. */
    private var type = ""

    override fun initLayout(): Int {
        return R.layout.activity_subsidy_wages
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "津贴"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recycler).adapter = mAdapter
        // Load-more fires at the end of the list. With start false (the last page had fewer than
        // 10 items) it reports the end instead of requesting page count+1.
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            if (start) {
                count++
                getPerkDetailList()
            } else {
                mAdapter.loadMoreModule.loadMoreEnd()
            }
        }
        findViewById<TextView>(R.id.tv_withdraw).setOnClickListener {
            // Passes on the text tv_money shows at the moment of the tap, so before getPerkSum
            // answers it is whatever the layout holds.
            startActivity(
                Intent(context, WithdrawalMethodActivity::class.java)
                    .putExtra("type", "2")
                    .putExtra("balance", findViewById<TextView>(R.id.tv_money).text.toString())
            )
        }
        findViewById<TextView>(R.id.tv_all).setOnClickListener { filter("") }
        findViewById<TextView>(R.id.tv_get).setOnClickListener { filter("1") }
        findViewById<TextView>(R.id.tv_use).setOnClickListener { filter("-1") }
        getPerkSum()
        getPerkDetailList()
    }

    /**
     * Switches the tab: colors the chosen tab red and the other two grey, then restarts paging
     * from page 1 with an empty list.
     */
    private fun filter(direct: String) {
        type = direct
        findViewById<TextView>(R.id.tv_all).setTextColor(Color.parseColor(if (direct == "") "#F74343" else "#999999"))
        findViewById<TextView>(R.id.tv_get).setTextColor(Color.parseColor(if (direct == "1") "#F74343" else "#999999"))
        findViewById<TextView>(R.id.tv_use).setTextColor(Color.parseColor(if (direct == "-1") "#F74343" else "#999999"))
        count = 1
        // Makes replies still pending for the previous tab stale; without this, a late page of the
        // old tab would be added to the new tab's list.
        requestGen++
        mList.clear()
        getPerkDetailList()
    }

    private fun getPerkDetailList() {
        val gen = requestGen
        // The request is skipped when there is no params object.
        val params = OkClient.paramsInstance.params ?: return
        params.put("pageCount", "10")
        params.put("pageIndex", count)
        params.put("direct", type)
        val activity = context ?: return
        OkClient.instance?.post2(params, "UserInfo/GetPerkDetailList",
            object : OkClient.EntityCallBack<NewServiceModel>("GetPerkDetailList", activity, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    if (gen != requestGen) return
                    val model = response?.body()
                    if (model != null && "1" == model.status) {
                        // The payload is decrypted before it is parsed into an array; a null parse
                        // result counts as an empty page.
                        val temp = Gson().fromJson(EncryptUtil.httpdecrypt(model.data), Array<BalanceDetailModel>::class.java)
                            ?.toList() ?: emptyList()
                        mList.addAll(temp)
                        // A page shorter than 10, empty included, ends paging. For example, 7
                        // items set start to false, so the next load-more calls loadMoreEnd.
                        start = temp.size == 10
                        mAdapter.setList(mList)
                        mAdapter.loadMoreModule.loadMoreComplete()
                    } else {
                        // Undoes the listener's increment so that a retry asks for the same page
                        // again; page 1 is never lowered below 1.
                        if (count > 1) count--
                        mAdapter.loadMoreModule.loadMoreFail()
                    }
                }

                override fun onError(response: Response<NewServiceModel>?) {
                    super.onError(response)
                    if (gen != requestGen) return
                    // Same rollback as a failed status: the page that did not load is the one
                    // asked for again.
                    if (count > 1) count--
                    mAdapter.loadMoreModule.loadMoreFail()
                }
            })
    }

    /**
     * The gain and use totals are written into the tv_get and tv_use tab labels themselves, which
     * filter() only recolors and never rewrites.
     */
    private fun getPerkSum() {
        val params = OkClient.paramsInstance.params ?: return
        val activity = context ?: return
        OkClient.instance?.post2(params, "UserInfo/GetPerkSum",
            object : OkClient.EntityCallBack<NewServiceModel>("GetPerkSum", activity, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val model = response?.body()
                    if (model != null && "1" == model.status) {
                        // An unparseable payload returns early and leaves the previous balance and
                        // totals on screen.
                        val data = Gson().fromJson(EncryptUtil.httpdecrypt(model.data), BalanceDataModel::class.java) ?: return
                        findViewById<TextView>(R.id.tv_money).text = data.perk_left
                        findViewById<TextView>(R.id.tv_get).text = "获得" + data.sun_get
                        findViewById<TextView>(R.id.tv_use).text = "使用" + data.sum_use
                    }
                }
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: WithdrawalEvent) {
        // Restarts from page 1 but keeps the current direct filter; unlike filter(), it leaves
        // requestGen as it is.
        count = 1
        mList.clear()
        getPerkDetailList()
        getPerkSum()
    }

    override fun onStart() {
        super.onStart()
        // onStart runs on every return to the foreground, so this check prevents a second
        // registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Registration lasts until onDestroy, so a withdrawal event posted while the activity is
        // only stopped still reaches onEvent.
        EventBus.getDefault().unregister(this)
    }
}
