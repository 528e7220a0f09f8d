/*
 * Shows a paged list of store balances, sorted by amount, below a header of totals. initData sets
 * up the adapter, requests the totals and the first page, and only then attaches listeners. The
 * sort toggle, the load-more listener and the request callbacks all share the paging state (count,
 * start, colType, sort) and mList, which the adapter displays. Each page response is decrypted,
 * parsed as a JSON array and appended to mList.
 */
package com.example.gexiaotu.activity

import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager

import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.RechargeMoneyListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.RechargeMoneyListModel
import com.example.gexiaotu.model.StoreTotalModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_recharge_money.*

class RechargeMoneyActivity : BaseActivity() {
    val mList = ArrayList<RechargeMoneyListModel>()
    var mAdapter = RechargeMoneyListAdapter()
    // True while the last page came back full (10 items); load-more ends once it turns false.
    var start = true
    // 1-based page index sent as pageIndex; load-more increments it before requesting.
    private var count = 1
    private var colType = "amount"// 排序字段，amount 为余额排序
    private var sort = "desc"// asc desc  排序

    override fun initData() {
        //创建并设置Adapter
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = mAdapter
        getStoreTotal()
        getShopStoreList()
        initListener()
    }


    private fun initListener() {
        iv_back.setOnClickListener {
            finish()
        }
        tv_detail.setOnClickListener {
            startActivity(
                Intent(context, RechargeDetailActivity::class.java)
                    .putExtra("type", "1")
            )
        }
        ll_amount.setOnClickListener {
            colType = "amount"
            // Each tap flips the order, so the first tap from the default desc gives asc.
            sort = if (sort == "desc") {
                "asc"
            } else {
                "desc"
            }
            iv_amount.setImageResource(if (sort == "desc") R.mipmap.sort_desc else R.mipmap.sort_asc)
            // Restart paging from page 1 with an empty list, otherwise rows in the old order would
            // stay above the new ones.
            count = 1
            mList.clear()
            mAdapter.setList(mList)
            getShopStoreList()
        }
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            // A short last page, e.g. 7 rows, set start to false, so no further request is sent.
            if (start) {
                count++
                getShopStoreList()
            } else {
                mAdapter.loadMoreModule.loadMoreEnd()
            }
        }
        // position indexes mList directly, since the adapter shows the same rows in the same
        // order.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            startActivity(
                Intent(context, RechargeDetailActivity::class.java)
                    .putExtra("id", mList[position].s_id)
                    .putExtra("type", "2")
            )
        }
    }

    private fun getShopStoreList() {
        loadingDialog?.show()
        // pageCount 10 must match the size checked when setting start after each response.
        val params = OkClient.paramsInstance.params
        params?.put("pageCount", "10")
        params?.put("pageIndex", count)
        params?.put("colType", colType)
        params?.put("sort", sort)
        context?.run {
            params?.let {
                OkClient.instance?.post2(it, "UserInfo/GetShopStoreList", object :
                    OkClient.EntityCallBack<NewServiceModel>(
                        "GetShopStoreList", this,
                        NewServiceModel::class.java
                    ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        loadingDialog?.dismiss()
                        // The !! throws if the callback receives a null response.
                        val body = response!!.body()
                        // Status "1" marks success; data holds an encrypted string that decodes to
                        // the JSON array of rows.
                        if (body != null && "1" == body.status) {
                            val data = EncryptUtil.httpdecrypt(body.data)
                            val p = Gson().fromJson(
                                data,
                                Array<RechargeMoneyListModel>::class.java
                            ).toMutableList()
                            mList.addAll(p)
                            // A full page of 10 means more may exist; fewer means the end was
                            // reached.
                            start = p.size == 10
                            mAdapter.setList(mList)
                        } else {
                            // failPage receives the current count, and its result becomes the page
                            // index for the next request.
                            count = mAdapter.loadMoreModule.failPage(count)
                        }
                    }

                    override fun onError(response: Response<NewServiceModel>?) {
                        super.onError(response)
                        // Errors adjust count through failPage in the same way as a non-success
                        // status.
                        count = mAdapter.loadMoreModule.failPage(count)
                    }
                })
            }
        }
    }

    // Fetched once at startup without the loading dialog; a non-success response leaves both
    // totals unchanged.
    private fun getStoreTotal() {
        val params = OkClient.paramsInstance.params
        context?.run {
            params?.let {
                OkClient.instance?.post2(it, "UserInfo/GetStoreTotal", object :
                    OkClient.EntityCallBack<NewServiceModel>("GetStoreTotal", this, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val body = response!!.body()
                        if (body != null && "1" == body.status) {
                            val data = EncryptUtil.httpdecrypt(body.data)
                            val p = Gson().fromJson(
                                data,
                                StoreTotalModel::class.java
                            )
                            // store_total and cash_total go straight into the two header fields as
                            // returned.
                            tv_money.text = p.store_total
                            tv_money2.text = p.cash_total
                        }
                    }
                })
            }
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_recharge_money
    }


}
