/*
 * Shows a paged, keyword-searchable list of user stored-value records and opens a per-user detail
 * screen when a row is tapped. initData sets up the list and requests the first page. The search
 * action resets the page counter and the list, and the adapter's load-more callback moves to the
 * next page. Each response is decrypted, parsed with Gson and appended to mList, which the adapter
 * shows. A page of exactly 10 rows keeps load-more enabled, and a generation counter lets late
 * responses from an earlier search be ignored.
 */
package com.example.gexiaotu.activity

import android.content.Context
import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

import androidx.recyclerview.widget.LinearLayoutManager

import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.SaveListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.SaveListModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_save_list.*

class SaveListActivity : BaseActivity() {
    // Holds every page of the current search. Item clicks index into it, so it must match what the
    // adapter shows.
    val mList = ArrayList<SaveListModel>()
    var mAdapter = SaveListAdapter()
    // Set after each successful page: it is true only when the page held 10 rows, the requested
    // page size.
    var start: Boolean = true //可加载更多标识符
    private var count = 1
    // Incremented on each new search. Each request captures the current value so its callbacks can
    // tell they belong to an older search.
    private var requestGen = 0
    private var keyword = ""

    override fun initLayout(): Int {
        return R.layout.activity_save_list
    }

    override fun initData() {
        tv_title.text = "用户储值查询"
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = mAdapter
        getUserStoreList()
        initListener()
    }

    private fun initListener() {
        iv_back.setOnClickListener {
            this@SaveListActivity.finish()
        }
        et_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                    this.currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS
                )
                keyword = et_search.text.toString()
                // Paging restarts at page 1 and the list is emptied before fetching, so results
                // for the new keyword are not appended to the old ones.
                count = 1
                requestGen++
                mList.clear()
                mAdapter.setList(mList)
                getUserStoreList()
                return@setOnEditorActionListener true
            }
            false
        }
        mAdapter.setOnItemClickListener { adapter, view, position ->
            startActivity(Intent(context,SaveMoneyListActivity::class.java)
                .putExtra("id",mList[position].user_id))
        }
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            // If the last page was full, the next page is requested; otherwise the load-more
            // module is told there is nothing more.
            if (start) {
                count++
                getUserStoreList()
            } else {
                mAdapter.loadMoreModule.loadMoreEnd()
            }
        }
    }

    private fun getUserStoreList() {
        val gen = requestGen
        val params = OkClient.paramsInstance.params
        params?.put("pageCount", "10")
        params?.put("pageIndex", count)
        params?.put("keyword", keyword)
        context?.let {
            params?.let { map ->
                OkClient.instance?.post(
                    map,
                    "UserStore/GetUserStoreList",
                    object :
                        OkClient.EntityCallBack<NewServiceModel>(
                            "GetUserStoreList", it, NewServiceModel::class.java
                        ) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            // A response for a superseded search is dropped without touching mList
                            // or count. For example, a callback captured with gen 0 returns here
                            // once requestGen has become 1.
                            if (gen != requestGen) return
                            val data = response!!.body()
                            if (data != null && "1" == data.status) {
                                //解密数据
                                val decoder = EncryptUtil.httpdecrypt(data.data)
                                val list = Gson().fromJson(decoder, Array<SaveListModel>::class.java)
                                    .toMutableList()
                                mList.addAll(list)
                                // For example, 10 rows keep load-more on, while 7 rows mean the
                                // next load-more call ends the list.
                                start = list.size == 10
                                mAdapter.setList(mList)
                            } else {
                                // When the body is null or the status is not "1", count takes
                                // whatever failPage returns for the current page.
                                count = mAdapter.loadMoreModule.failPage(count)
                            }
                        }

                        override fun onError(response: Response<NewServiceModel>?) {
                            super.onError(response)
                            if (gen != requestGen) return
                            count = mAdapter.loadMoreModule.failPage(count)
                        }
                    }
                )
            }
        }
    }
}
