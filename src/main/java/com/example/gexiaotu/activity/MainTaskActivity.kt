/*
 * Shows the rebate tasks from UserInfo/GetRebateTask, ten per page. initData attaches the adapter,
 * requests page 1, then wires the listeners. Each load-more event requests the next page only
 * while start is true. Pages accumulate in mList, which goes whole to the adapter.
 */
package com.example.gexiaotu.activity

import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager

import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.MainTaskDetailAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.UserMainTaskModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_main_task.*

class MainTaskActivity : BaseActivity() {

    // Sent as pageIndex; starts at 1 and grows by one per load-more. On failure it becomes
    // whatever failPage returns for it.
    private var count = 1
    // Set after each successful page; once false, load-more only ends the list.
    private var start = true
    private var mList = java.util.ArrayList<UserMainTaskModel>()
    private var mAdapter = MainTaskDetailAdapter()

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
        tv_title.text = "消费补贴"
        iv_more.setOnClickListener { startActivity(Intent(this, MainTaskLogsActivity::class.java)) }
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            // Example: page 3 returns 7 items, so start is false and the next scroll to the end
            // calls loadMoreEnd instead of requesting page 4.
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
        // When either is null, no request is sent and count stays as it was.
        if (context != null && params != null) {
            OkClient.getInstance()
                    ?.post2(params, "UserInfo/GetRebateTask", object : OkClient.EntityCallBack<NewServiceModel>("GetRebateTask", context, NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            val body = response!!.body()
                            if (body != null && "1" == body.status) {
                                // The payload arrives encrypted and must be decrypted before Gson
                                // can parse it as a JSON array.
                                val data = EncryptUtil.httpdecrypt(body.data)
                                val checkStates: MutableList<UserMainTaskModel> = Gson().fromJson(data, Array<UserMainTaskModel>::class.java).toMutableList()
                                // A full page of 10 means more pages may follow
                                start = checkStates.size == 10
                                // Pages are appended, so setList always receives every row loaded
                                // so far.
                                mList.addAll(checkStates)
                                mAdapter.setList(mList)
                            } else {
                                // A null body or any status other than "1" is handled the same way
                                // as a network error.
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
        return R.layout.activity_main_task
    }

}
