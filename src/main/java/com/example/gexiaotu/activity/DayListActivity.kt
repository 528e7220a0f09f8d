/*
 * Lists today's collected payments page by page. getCollectToday posts pageIndex = count with a
 * page size of 10, then decrypts and parses the reply into DayListModel. It writes four summary
 * totals and appends the page's info entries to mList, which the adapter shows. The load-more
 * listener advances count while start is true. Failed fetches pass count through failPage. Tapping
 * a row opens DataDetailActivity for that order.
 */
package com.example.gexiaotu.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.DayListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.DayListModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response

class DayListActivity : BaseActivity() {
    /**
     * Grows across pages and is never cleared. Item clicks index into it, so it must stay in the
     * adapter's order.
     */
    private val mList: MutableList<DayListModel.InfoBean> = ArrayList()
    var mAdapter: DayListAdapter = DayListAdapter()
    /**
     * Whether another page may exist, recomputed from the size of the last page received.
     */
    var start: Boolean = true
    /**
     * One-based page number sent as pageIndex. It is incremented before each next-page fetch.
     */
    private var count = 1
    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "今日收款"

        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(getContext())
        findViewById<RecyclerView>(R.id.recycler).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recycler).isNestedScrollingEnabled = false

        getCollectToday()

        initListener()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        // Passes type "1", so the detail page hides its call button.
        mAdapter.setOnItemClickListener { adapter, view, i ->
            startActivity(Intent(getContext(), DataDetailActivity::class.java)
                .putExtra("id", mList[i].order_id)
                .putExtra("type", "1")
            )
        }

        mAdapter.loadMoreModule.setOnLoadMoreListener {
            if (start) {
                // Example: page 1 returns 10 entries, so start stays true. The next scroll sets
                // count to 2 and fetches page 2. If that page returns 7 entries, start becomes
                // false and the following load-more call ends loading.
                count++
                getCollectToday()
            } else {
                mAdapter.loadMoreModule.loadMoreEnd()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun getCollectToday() {
        val params = OkClient.getParamsInstance().params
        // The existing check start = it.size == 10 depends on this page size, so the two values
        // must change together.
        params?.put("pageCount", "10")
        params?.put("pageIndex", count)

        getContext()?.let { context ->
            params?.let { params ->
                OkClient.getInstance()?.post(params, "Financial/GetCollectToday_0911", object : OkClient.EntityCallBack<NewServiceModel>("GetCollectToday", context, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>) {
                        super.onSuccess(response)
                        response.body()?.let { model ->
                            if ("1" == model.status) {
                                val string = EncryptUtil.httpdecrypt(model.data)

                                Gson().fromJson(string, DayListModel::class.java).apply {
                                    // The summary totals are overwritten by every page's response,
                                    // not only the first.
                                    findViewById<TextView>(R.id.tv_day_money1).text = "￥$total_amount"
                                    findViewById<TextView>(R.id.tv_day_money2).text = "￥$subsidy_base"
                                    findViewById<TextView>(R.id.tv_day_money3).text = "￥$yh_amount"
                                    findViewById<TextView>(R.id.tv_day_money4).text = "￥$recharge_amount"

                                    // A null info changes neither mList nor start.
                                    info?.let {
                                        mList.addAll(it)
                                        // A full page means more entries may follow
                                        start = it.size == 10
                                    }

                                    // Hands the adapter the whole accumulated list again, not just
                                    // the new page.
                                    mAdapter.setList(mList)
                                }
                            } else {
                                // Both a non-"1" status and a null body route through failPage,
                                // and its return value becomes the page number used by the next
                                // fetch.
                                count = mAdapter.loadMoreModule.failPage(count)
                            }
                        } ?: run { count = mAdapter.loadMoreModule.failPage(count) }
                    }

                    // Network or parse errors reach here and adjust count the same way as a failed
                    // status.
                    override fun onError(response: Response<NewServiceModel>?) {
                        super.onError(response)
                        count = mAdapter.loadMoreModule.failPage(count)
                    }
                })
            }
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_day_list
    }
}
