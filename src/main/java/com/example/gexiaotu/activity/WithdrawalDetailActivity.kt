/*
 * Shows a paged list of withdrawal records loaded from "Financial/GetAgentCashList". initData
 * attaches the adapter to the RecyclerView, requests page 1 and then wires the back button and the
 * adapter's load-more listener. Each load-more asks for the next page while the last page was
 * full. A successful response is decrypted, parsed by Gson into WithdrawalDetailModel items and
 * appended to the list shown. A rejected status or a transport error passes the page number
 * through failPage.
 */
package com.example.gexiaotu.activity

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.WithdrawalDetailAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.WithdrawalDetailModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import java.util.ArrayList

class WithdrawalDetailActivity : BaseActivity() {
    override fun initLayout(): Int {
        return R.layout.activity_withdrawal_detail
    }

    /**
     * Holds every page received so far; setList is given this whole list each time, not just the
     * newest page.
     */
    private val mList: MutableList<WithdrawalDetailModel> = ArrayList()
    var walletDetailAdapter = WithdrawalDetailAdapter()
    /**
     * Stays true only while the latest page held exactly 10 rows; once false, load-more ends with
     * loadMoreEnd(false) and no request is sent.
     */
    var start = true
    /**
     * 1-based page number sent as pageIndex; it is raised before each load-more request.
     */
    private var count = 1

    override fun initData() {
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "提现明细"
        val recycler = findViewById<RecyclerView>(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(context)
        val recycler1 = findViewById<RecyclerView>(R.id.recycler)
        recycler1.adapter = walletDetailAdapter
        getAgentCashList()
        initListener()
    }

    private fun initListener() {
        val ivBack = findViewById<ImageView>(R.id.iv_back)
        ivBack.setOnClickListener { finish() }
        walletDetailAdapter.loadMoreModule.setOnLoadMoreListener {
            if (start) {
                // For example, if page 1 returns 10 rows, count becomes 2 and page 2 is requested.
                count++
                getAgentCashList()
            } else {
                walletDetailAdapter.loadMoreModule.loadMoreEnd(false)
            }
        }
    }

    private fun getAgentCashList() {
        val params = OkClient.paramsInstance.params
        if (params != null) {
            // This page size of 10 must match the 10 used to compute start, or paging stops early
            // or runs on.
            params.put("pageCount", "10")
        }
        params?.put("pageIndex", count)
        val activity = context
        // Without a context or a params object no request is sent and count keeps its raised
        // value.
        if (activity == null || params == null) return
        OkClient.instance?.post(params, "Financial/GetAgentCashList", object :
            OkClient.EntityCallBack<NewServiceModel>("GetAgentCashList", activity, NewServiceModel::class.java) {
            override fun onSuccess(response: Response<NewServiceModel>?) {
                super.onSuccess(response)
                val body = response!!.body()
                if (body != null && "1" == body.status) {
                    val data = EncryptUtil.httpdecrypt(body.data)
                    // The decrypted text must be a JSON array; if a page holds 7 rows, start
                    // becomes false and paging stops after this page.
                    val newList = Gson().fromJson(
                        data,
                        Array<WithdrawalDetailModel>::class.java
                    ).toMutableList()
                    mList.addAll(newList)
                    // 数据不满一页 分页停止追加数据
                    start = newList.size == 10
                    walletDetailAdapter.setList(mList)
                } else {
                    // A non-"1" status is treated like onError: count is replaced by whatever
                    // failPage returns for the current page number.
                    count = walletDetailAdapter.loadMoreModule.failPage(count)
                }
            }

            override fun onError(response: Response<NewServiceModel>?) {
                super.onError(response)
                count = walletDetailAdapter.loadMoreModule.failPage(count)
            }
        })
    }
}
