/*
 * Shows a single paged list of notices fetched from Index/GetNoticeList through post2, with a
 * loading dialog shown for each request. onStart clears the list and reloads page 1. The load-more
 * listener raises count while start is true. Each successful reply is decrypted, parsed into
 * NoticeModel items and appended. Tapping an item opens NoticeDetailActivity with the item's
 * doc_id and type "user". Unlike the tabbed message list, there is no tab to go stale, so every
 * reply is applied.
 */
package com.example.gexiaotu.activity

import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.NoticeAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.NoticeModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_notice.*

class NoticeActivity : BaseActivity() {
    val mList = ArrayList<NoticeModel>()
    var noticeAdapter = NoticeAdapter()
    // One-based page index that is sent as pageIndex. onStart resets it to 1, and each load-more
    // call increments it.
    private var count = 1
    // True while the last page returned exactly 10 items. When it is false, load-more ends instead
    // of requesting another page.
    var start = true
    // Clearing the list before reloading keeps page 1 from being appended to pages already shown
    // when the screen becomes visible again.
    override fun onStart() {
        super.onStart()
        mList.clear()
        noticeAdapter.setList(mList)
        count = 1
        GetNoticeDetail()
    }

    override fun initData() {

        tv_title.text = "公告列表"
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = noticeAdapter
        initListener()

    }

    override fun initLayout(): Int {
        return R.layout.activity_notice
    }

    private fun initListener() {
        iv_back.setOnClickListener {
            finish()
        }
        //加载更多
        noticeAdapter.loadMoreModule.setOnLoadMoreListener(object : OnLoadMoreListener {
            // For example, after a first page of 10 items, count becomes 2 and page 2 is
            // requested. After a short page, loadMoreEnd is called instead.
            override fun onLoadMore() {
                if (start) {
                    count += 1
                    GetNoticeDetail()
                } else {
                    noticeAdapter.loadMoreModule.loadMoreEnd()
                }
            }
        })
        //item点击
        noticeAdapter.setOnItemClickListener { adapter, view, position ->
            startActivity(
                Intent(
                    context,
                    NoticeDetailActivity::class.java
                ).putExtra(
                    "id",
                    mList[position].doc_id
                ).putExtra("type", "user")
            )
        }
    }

    //公告
    private fun GetNoticeDetail() {
        loadingDialog?.show()
        val params: HttpParams? = OkClient.getParamsInstance().getParams()
        // This page size must match the 10 in the size check below for paging to stop at the right
        // point.
        params?.put("pageCount", "10")
        params?.put("pageIndex", count)
        context?.let {
            if (params != null) {
                OkClient.getInstance()?.post2(
                    params,
                    "Index/GetNoticeList", object :
                        OkClient.EntityCallBack<NewServiceModel>("GetNoticeList", it, NewServiceModel::class.java) {

                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            loadingDialog?.dismiss()
                            // Throws if the callback delivers a null response; a null body fails
                            // the page.
                            response!!.body()?.let {
                                if ("1" == it.status) {
                                    val decodeData: String =
                                        EncryptUtil.httpdecrypt(it.data)
                                    val tData: MutableList<NoticeModel> = Gson().fromJson(
                                        decodeData,
                                        Array<NoticeModel>::class.java
                                    ).toMutableList()

                                    mList.addAll(tData)
                                    // For example, 10 items means there may be more pages, while 4
                                    // items marks the end of the list.
                                    start = tData.size == 10
                                    noticeAdapter.setList(mList)
                                } else {
                                    count = noticeAdapter.loadMoreModule.failPage(count)
                                }
                            } ?: run { count = noticeAdapter.loadMoreModule.failPage(count) }
                        }

                        override fun onError(response: Response<NewServiceModel>?) {
                            super.onError(response)
                            // On a failed request, count is replaced by the value failPage returns
                            // for the current page.
                            count = noticeAdapter.loadMoreModule.failPage(count)
                        }
                    })
            }
        }
    }
}
