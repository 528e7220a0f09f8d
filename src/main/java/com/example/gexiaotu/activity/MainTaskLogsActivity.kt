/*
 * Lists the rebate-task records from UserInfo/GetRebateTaskRecord, ten per page. Paging works the
 * same way as the task list. count is the page index, start gates further load-more requests, and
 * every fetched page is appended to mList before the whole list is handed to the adapter.
 */
package com.example.gexiaotu.activity

import androidx.recyclerview.widget.LinearLayoutManager

import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.MainTaskDetailLogsAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.UserMainTaskModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_main_task_logs.*

class MainTaskLogsActivity : BaseActivity() {

    // Page index sent with each request; starts at 1. On failure it is reset to the value failPage
    // returns.
    private var count = 1
    // Becomes false after any successful page with fewer than 10 rows, and no later page is
    // requested.
    private var start = true
    private var mList = java.util.ArrayList<UserMainTaskModel>()
    private var mAdapter = MainTaskDetailLogsAdapter()

    override fun initData() {
        recycler.layoutManager = LinearLayoutManager(getContext())
        recycler.adapter = mAdapter
        getRebateTask()
        initListener()
    }

    private fun initListener() {
        iv_back.setOnClickListener {
            finish()
        }
        tv_title.text = "补贴记录"
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            // Example: after a page of 10, count goes from 2 to 3 and page 3 is fetched. After a
            // page of 4, load-more ends instead.
            if (start) {
                count++
                getRebateTask()
            } else {
                mAdapter.loadMoreModule.loadMoreEnd()
            }
        }
    }

    private fun getRebateTask() {
        val params = OkClient.getParamsInstance().params
        params?.put("pageIndex", count)
        params?.put("pageCount", "10")
        val context = getContext()
        // If either value is null, the call is skipped silently and count keeps its incremented
        // value.
        if (context != null && params != null) {
            OkClient.getInstance()
                    ?.post2(params, "UserInfo/GetRebateTaskRecord", object : OkClient.EntityCallBack<NewServiceModel>("GetRebateTaskRecord", context, NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            val body = response!!.body()
                            if (body != null && "1" == body.status) {
                                // The data field is encrypted, so it is decrypted first and then
                                // parsed as an array of records.
                                val data = EncryptUtil.httpdecrypt(body.data)
                                val checkStates: MutableList<UserMainTaskModel> = Gson().fromJson(data, Array<UserMainTaskModel>::class.java).toMutableList()
                                // A full page of 10 means more pages may follow
                                start = checkStates.size == 10
                                // Rows are appended to the running list rather than replacing it.
                                mList.addAll(checkStates)
                                mAdapter.setList(mList)
                            } else {
                                // An unsuccessful status falls back to the same page handling as
                                // onError.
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

    override fun initLayout(): Int {
        return R.layout.activity_main_task_logs
    }

}
