/*
 * Shows a paged, sortable list of ExclusiveListModel entries from "UserInfo/GetShopGiveList", and
 * a single total from "UserInfo/GetGiveTotal" in tv_money. Each page holds 10 entries. count is
 * the page index sent to the server, and start records whether the last page was full, which
 * decides whether load-more asks for another page. Tapping the amount header flips sort, resets
 * count and the list, and fetches again from page 1. Rows build up in mList, which is both the
 * adapter's data and the source for item-tap lookups, so positions stay aligned.
 */
package com.example.gexiaotu.activity

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.GiveQuotaListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.ExclusiveListModel
import com.example.gexiaotu.model.GiveTotalModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response

class GiveQuotaListActivity : BaseActivity() {

    /**
     * Holds every page fetched so far under the current sort; it is cleared only when the sort
     * changes.
     */
    private val mList: ArrayList<ExclusiveListModel> = ArrayList()
    private var mAdapter: GiveQuotaListAdapter = GiveQuotaListAdapter()
    private var start = true //是否加载更多

    /**
     * Page index starting at 1; it is raised before each load-more request and reset to 1 on
     * re-sort.
     */
    private var count: Int = 1
    /**
     * Sent as colType; "amount" is the only value ever assigned to it here.
     */
    private var colType: String = "amount"
    private var sort: String = "desc"

    override fun initLayout(): Int {
        return R.layout.activity_give_quota_list
    }

    override fun initData() {
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(getContext())
        findViewById<RecyclerView>(R.id.recycler).adapter = mAdapter
        getGiveTotal()
        getShopGiveList()
        initListener()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_detail).setOnClickListener {
            startActivity(
                Intent(getContext(), UserBalanceDetailActivity::class.java).putExtra(
                    "type", "2"
                )
            )
        }

        findViewById<ImageView>(R.id.iv_rule).setOnClickListener {
            startActivity(
                Intent(getContext(), UserRuleDetailActivity::class.java).putExtra(
                    "code", "1336"
                )
            )
        }

        findViewById<LinearLayout>(R.id.ll_amount).setOnClickListener {
            colType = "amount"
            // Each tap flips the direction: starting from "desc", the first tap gives "asc" and
            // the sort_asc icon, and the second returns to "desc".
            sort = if (sort == "desc") "asc" else "desc"
            findViewById<ImageView>(R.id.iv_amount).setImageResource(if (sort == "desc") R.mipmap.sort_desc else R.mipmap.sort_asc)
            // Paging restarts at page 1 and the shown rows are emptied before the new request, so
            // rows in the old order are not mixed with the new first page.
            count = 1
            mList.clear()
            mAdapter.setList(mList)
            getShopGiveList()
        }

        mAdapter.loadMoreModule.setOnLoadMoreListener {
            // The next page is requested only when the previous one came back full; otherwise
            // load-more is ended.
            if (start) {
                count++
                getShopGiveList()
            } else {
                mAdapter.loadMoreModule.loadMoreEnd(false)
            }
        }

        // position indexes mList directly, which lines up because mList is the same list handed to
        // the adapter.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            startActivity(
                Intent(
                    getContext(), GiveExclusiveActivity::class.java
                ).putExtra("id", mList[position].s_id)
            )
        }
    }

    /*
    * 获取赠送名额列表
    * */
    private fun getShopGiveList() {
        loadingDialog?.show()
        val params = OkClient.paramsInstance.getParams()
        // This page size of 10 must match the 10 compared when start is set; changing one without
        // the other breaks the full-page check.
        params?.put("pageCount", "10")
        params?.put("pageIndex", count)
        params?.put("colType", colType)
        params?.put("sort", sort)
        val self = getContext()
        if (self != null && params != null) {
            OkClient.instance?.post2(params, "UserInfo/GetShopGiveList",
                object : OkClient.EntityCallBack<NewServiceModel>(
                    "GetShopGiveList", self, NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        loadingDialog?.dismiss()
                        val model = response!!.body()
                        if (model != null) {
                            // Only status "1" counts as success; data is passed through
                            // EncryptUtil.httpdecrypt and the result is parsed by Gson as a JSON
                            // array.
                            if ("1" == model.status) {
                                val data = EncryptUtil.httpdecrypt(model.data)
                                // This local mList shadows the field and holds only the page that
                                // just arrived.
                                val mList = Gson().fromJson(
                                    data,
                                    Array<ExclusiveListModel>::class.java
                                ).toMutableList()
                                this@GiveQuotaListActivity.mList.addAll(mList)
                                // Compares the size of this page, not the total: 10 rows set start
                                // to true, so the next load-more requests count+1, while 7 rows
                                // set it to false, so the next load-more calls loadMoreEnd(false).
                                start = mList.size == 10
                                mAdapter.setList(this@GiveQuotaListActivity.mList)
                            } else {
                                // On a status other than "1", an empty body or an error, count is
                                // passed to failPage and replaced by its result.
                                count = mAdapter.loadMoreModule.failPage(count)
                            }
                        } else {
                            count = mAdapter.loadMoreModule.failPage(count)
                        }
                    }

                    override fun onError(response: Response<NewServiceModel>?) {
                        super.onError(response)
                        count = mAdapter.loadMoreModule.failPage(count)
                    }
                })
        }
    }

    /*
    * 用户赠送余额
    * */
    private fun getGiveTotal() {
        val params = OkClient.paramsInstance.getParams()
        val self: Activity? = getContext()
        if (self != null && params != null) {
            OkClient.instance?.post2(params, "UserInfo/GetGiveTotal",
                object : OkClient.EntityCallBack<NewServiceModel>(
                    "GetGiveTotal",
                    self, NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        // A success only writes give_total into tv_money; any other status leaves
                        // the shown text unchanged.
                        val model = response!!.body()
                        if (model != null) {
                            if ("1" == model.status) {
                                val data = EncryptUtil.httpdecrypt(model.data)
                                val model = Gson().fromJson(data, GiveTotalModel::class.java)
                                findViewById<TextView>(R.id.tv_money).text = model.give_total
                            }
                        }
                    }
                })
        }
    }


}
