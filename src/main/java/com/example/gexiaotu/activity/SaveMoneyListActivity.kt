/*
 * Lists the stored-value detail entries for one user, whose id arrives as the "id" intent extra
 * set by the list screen. The first page loads in initData. Each load-more callback increments the
 * page index and requests again, as long as the last page was full. Responses are decrypted,
 * parsed with Gson into SaveMoneyListModel items and appended to mList before the adapter is
 * refreshed.
 */
package com.example.gexiaotu.activity

import androidx.recyclerview.widget.LinearLayoutManager

import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.SaveMoneyListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.SaveMoneyListModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_withdrawal_detail.*

class SaveMoneyListActivity : BaseActivity() {
    val mList = ArrayList<SaveMoneyListModel>()
    var mAdapter = SaveMoneyListAdapter()
    // True only when the latest successful page held exactly 10 rows, the requested pageCount.
    // Load-more stops once it is false.
    var start: Boolean = true //可加载更多标识符
    // 1-based page index, sent as pageIndex and incremented before each load-more request.
    private var count = 1

    override fun initLayout(): Int {
        return R.layout.activity_withdrawal_detail
    }

    override fun initData() {
        tv_title.text = "明细"
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = mAdapter
        getUserStoreDetails()
        initListener()
    }

    private fun initListener() {
        iv_back.setOnClickListener {
            this@SaveMoneyListActivity.finish()
        }
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            if (start) {
                count++
                getUserStoreDetails()
            } else {
                mAdapter.loadMoreModule.loadMoreEnd()
            }
        }
    }

    private fun getUserStoreDetails() {
        val params = OkClient.paramsInstance.params
        params?.put("pageCount","10")
        params?.put("pageIndex",count)
        // The user id is read from the launching intent on every request, so each page is filtered
        // to the same user.
        params?.put("user_id",intent.getStringExtra("id"))
        context?.let {
            params?.let { map ->
                OkClient.instance?.post(map,"UserStore/GetUserStoreDetails",
                    object : OkClient.EntityCallBack<NewServiceModel>(
                        "GetUserStoreDetails", it, NewServiceModel::class.java
                    ) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            val data = response!!.body()
                            if (data != null && "1" == data.status) {
                                val decoder = EncryptUtil.httpdecrypt(data.data)
                                val list = Gson().fromJson(decoder, Array<SaveMoneyListModel>::class.java).toMutableList()
                                mList.addAll(list)
                                // For example, a page of 10 rows allows another load-more, while a
                                // page of 4 ends paging.
                                start = list.size == 10
                                mAdapter.setList(mList)
                            } else {
                                // When the body is null or the status is not "1", the list is left
                                // as it is and count takes the value failPage returns.
                                count = mAdapter.loadMoreModule.failPage(count)
                            }
                        }

                        override fun onError(response: Response<NewServiceModel>?) {
                            super.onError(response)
                            // Errors reported to onError take the same path as a failed status.
                            count = mAdapter.loadMoreModule.failPage(count)
                        }
                    })
            }
        }
    }
}
