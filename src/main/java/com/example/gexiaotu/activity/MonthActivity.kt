/*
 * Shows a paged list of monthly team totals. initData hooks a RecyclerView to MonthAdapter and
 * requests page 1. Each load-more callback asks for the next page, but only while the last page
 * came back full. GetNoticeDetail posts pageCount and pageIndex. It decrypts a status "1" response
 * with EncryptUtil, parses it with Gson into MonthModel items and appends them to mList, which
 * goes to the adapter whole. count and start are shared between the load-more listener and the
 * request callback.
 */
package com.example.gexiaotu.activity

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.MonthAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.MonthModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response

class MonthActivity : BaseActivity(){
    override fun initLayout(): Int {
        return R.layout.activity_month
    }

    val mList = mutableListOf<MonthModel>()
    var noticeAdapter = MonthAdapter()


    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "查看月历史"
        findViewById<RecyclerView>(R.id.recycler)?.layoutManager = LinearLayoutManager(getContext())
        findViewById<RecyclerView>(R.id.recycler)?.adapter = noticeAdapter
        GetNoticeDetail()
        initListener()
    }
    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
           finish()
        }
        // start is set by the previous response, so load-more only asks for another page after a
        // page came back with exactly 10 items.
        noticeAdapter.loadMoreModule?.setOnLoadMoreListener {
            if (start) {
                count++
                GetNoticeDetail()
            } else {
                noticeAdapter.loadMoreModule.loadMoreEnd(false) // no more pages to load
            }
        }

    }


    var start = true
    private fun GetNoticeDetail() {
        loadingDialog?.show()
        val params = OkClient.paramsInstance.params

        params?.put("pageCount", "10")
        // count starts at 1 and the load-more listener raises it before each call, so successive
        // loads ask for pages 1, 2, 3 and so on.
        params?.put("pageIndex", count)
        context?.let { ctx ->
            params?.let {
                OkClient.instance?.post(params, "UserInfo/MonthlyTeamTotal", object : OkClient.EntityCallBack<NewServiceModel>("MonthlyTeamTotal", ctx, NewServiceModel::class.java){
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        loadingDialog?.dismiss()
                        val body = response!!.body()
                        if (body != null) {
                            // Only bodies with status "1" are decrypted and parsed. Otherwise
                            // mList and start stay as they were, and a later page steps count back.
                            if ("1" == body.status) {
                                val data =
                                    EncryptUtil.httpdecrypt(body.data)
                                val list= Gson().fromJson(data,
                                    Array<MonthModel>::class.java
                                ).toMutableList()
                                mList.addAll(list)
                                // A full page means more may follow. 10 items sets start to true;
                                // 7 items sets it to false, and the next load-more ends paging.
                                start = list.size == 10
                                // mList holds every page loaded so far, so the adapter gets the
                                // whole accumulated list, not just this page.
                                noticeAdapter.setList(mList)
                            }
                        }
                        if (body?.status != "1") count = noticeAdapter.loadMoreModule.failPage(count)
                    }

                    override fun onError(response: Response<NewServiceModel>?) {
                        super.onError(response)
                        count = noticeAdapter.loadMoreModule.failPage(count)
                    }
                })
            }

        }

    }
    private var count = 1

}
