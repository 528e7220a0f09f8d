/*
 * Shows a paged, filterable list of balance, gift or points records together with totals of the
 * amounts gained and used. The "type" extra read in initData selects a pair of endpoint names, one
 * for the list and one for the totals. initData then binds the adapter and requests the totals
 * once and the first page. Later pages come from the load-more listener, which increments count,
 * and filter taps reset count and clear mList before requesting again. Replies whose filter no
 * longer matches the current one are dropped, so a slow reply cannot mix two filters in mList.
 */
package com.example.gexiaotu.activity

import android.annotation.SuppressLint
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.BalanceDetailAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.BalanceDataModel
import com.example.gexiaotu.model.BalanceDetailModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_user_balance_detail.*

class UserBalanceDetailActivity : BaseActivity(), View.OnClickListener {
    override fun initLayout(): Int {
        return R.layout.activity_user_balance_detail
    }
    // Accumulates every page loaded for the current filter, and the whole list is handed to the
    // adapter after each page.
    val mList: ArrayList<BalanceDetailModel> = ArrayList()
    var walletDetailAdapter: BalanceDetailAdapter = BalanceDetailAdapter()
    // True while the latest page came back full (10 items); once false, load-more stops
    // requesting.
    var start = true
    // One-based page index sent as "pageIndex".
    private var count = 1
    // Direction filter sent as "direct": "" for all, "1" for gained, "-1" for used.
    private var type = ""
    private var showType = ""
    private var method = ""
    private var method2 = ""


    @SuppressLint("NotifyDataSetChanged")
    override fun initData() {
        // A missing extra becomes the text "null", which matches no branch, so method and method2
        // stay empty.
        showType = intent.getStringExtra("type").toString()
        when(showType){
            "1" -> {
                tv_title.text = "收支明细"
                method = "GetAloneDetails"
                method2 = "GetAlongDetailsSum"
            }
            "2" -> {
                tv_title.text = "赠送明细"
                method = "GetGiveDetails"
                method2 = "GetGiveDetailsSum"
            }
            "3" -> {
                tv_title.text = "积分明细"
                method = "JfLogList"
                method2 = "GetJfSum"
            }
            "4" -> {
                tv_title.text = "积分明细"
                method = "JfLogList"
                method2 = "GetJfSum"
            }
        }
        recycler.layoutManager = LinearLayoutManager(getContext())
        recycler.adapter = walletDetailAdapter
        walletDetailAdapter.type = showType
        initListener()
        // The totals are requested only here, so switching filters does not refresh them.
        getBalanceSum()
        getBalanceDetailList()

    }

    private fun initListener() {
        walletDetailAdapter.loadMoreModule.setOnLoadMoreListener(object :
            OnLoadMoreListener {
            override fun onLoadMore() {
                // The page number advances before the request, and a failed request reassigns
                // count from failPage.
                if (start) {
                    count++
                    getBalanceDetailList()
                } else {
                    walletDetailAdapter.loadMoreModule.loadMoreEnd()
                }
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_fanhui -> {
                finish()
            }
            R.id.tv_all -> {
                type = ""
                tv_all.setTextColor(ContextCompat.getColor(getContext()!!, R.color.red_43))
                tv_get.setTextColor(ContextCompat.getColor(getContext()!!, R.color.gray_999))
                tv_use.setTextColor(ContextCompat.getColor(getContext()!!, R.color.gray_999))
                // Resetting the page and clearing the list makes the new filter start from page 1
                // rather than append to the old results.
                count = 1
                mList.clear()
                getBalanceDetailList()
            }
            R.id.tv_get -> {
                type = "1"
                tv_get.setTextColor(ContextCompat.getColor(getContext()!!, R.color.red_43))
                tv_all.setTextColor(ContextCompat.getColor(getContext()!!, R.color.gray_999))
                tv_use.setTextColor(ContextCompat.getColor(getContext()!!, R.color.gray_999))
                count = 1
                mList.clear()
                getBalanceDetailList()
            }
            R.id.tv_use -> {
                type = "-1"
                tv_use.setTextColor(ContextCompat.getColor(getContext()!!, R.color.red_43))
                tv_get.setTextColor(ContextCompat.getColor(getContext()!!, R.color.gray_999))
                tv_all.setTextColor(ContextCompat.getColor(getContext()!!, R.color.gray_999))
                count = 1
                mList.clear()
                getBalanceDetailList()
            }
        }
    }

    private fun getBalanceDetailList() {
        // The page size is fixed at 10, and start is computed by comparing against this same
        // number.
        val params = OkClient.paramsInstance.params
        params?.put("pageCount", "10")
        params?.put("pageIndex", count)
        params?.put("direct", type)
        // The filter is captured at send time, because the callbacks compare it with the current
        // type. For example, if "-1" is tapped while an "all" page is in flight, the "all" reply
        // is ignored.
        val requestType = type
        val context = getContext()
        if (null != context && null != params) {
            OkClient.instance?.post2(params, "UserInfo/${method}",object : OkClient.EntityCallBack<NewServiceModel>(method, context,
                NewServiceModel::class.java) {
                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val body = response!!.body()
                    // A reply for a filter no longer selected is ignored, and a status other than
                    // "1" leaves the list as it was.
                    if (null != body && "1" == body.status && requestType == type) {
                        // The payload arrives encrypted and decrypts to a JSON array of records.
                        val s = EncryptUtil.httpdecrypt(body.data)
                        val oLifePayList = Gson().fromJson<Array<BalanceDetailModel>>(
                            s,
                            Array<BalanceDetailModel>::class.java
                        ).toMutableList()
                        mList.addAll(oLifePayList)
                        // For example, a reply of 10 records keeps start true so the next scroll
                        // asks for count + 1. A reply of 7 sets start false, so the next load-more
                        // ends the list instead.
                        start = oLifePayList.size == 10
                        // The full accumulated list is passed, not just the new page.
                        walletDetailAdapter.setList(mList)
                    } else if (requestType == type) count = walletDetailAdapter.loadMoreModule.failPage(count)
                }

                override fun onError(response: Response<NewServiceModel>?) {
                    super.onError(response)
                    // Like a non-"1" status, a failure only adjusts count when it belongs to the
                    // current filter.
                    if (requestType == type) count = walletDetailAdapter.loadMoreModule.failPage(count)
                }
            })
        }
    }

    private fun getBalanceSum() {
        val params = OkClient.paramsInstance.params
        val context = getContext()
        if (null != context && null != params) {
            // This request sends the params as obtained, with no page or filter values added.
            OkClient.instance?.post2(params, "UserInfo/${method2}",object : OkClient.EntityCallBack<NewServiceModel>(method2, context,
                NewServiceModel::class.java) {
                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val body = response!!.body()
                    if (null != body && "1" == body.status) {
                        val s = EncryptUtil.httpdecrypt(body.data)
                        val redPacketsWalletSumModel =
                            Gson().fromJson(s, BalanceDataModel::class.java)
                        // The labels are only updated on status "1"; otherwise they keep their
                        // layout text.
                        tv_get.text = "获得" + redPacketsWalletSumModel.sun_get
                        tv_use.text = "使用" + redPacketsWalletSumModel.sum_use
                    }
                }
            })
        }
    }
}
