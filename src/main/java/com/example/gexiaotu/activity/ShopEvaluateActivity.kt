/*
 * Shows a shop's evaluations, loading them page by page. loadData posts pageCount 10, the current
 * pageIndex (count) and the intent's "s_id" to "Shop/GetShopEvaluate". It then decrypts and parses
 * the array and appends it to mList, which goes to the adapter in full. The load-more listener
 * increments count and loads again while start is true. start holds only when the last page came
 * back with exactly 10 items. Otherwise the listener ends load-more.
 */
package com.example.gexiaotu.activity

import androidx.recyclerview.widget.LinearLayoutManager
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.ShopEvaluateListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.EvaluateListModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_friend_order.*

class ShopEvaluateActivity : BaseActivity() {
    // Set from the last page's size; true means another page may exist.
    var start = true
    // One-based page index, so the first request asks for page 1.
    private var count = 1
    // Holds every page loaded so far; setList always receives the whole accumulated list.
    val mList = ArrayList<EvaluateListModel>()
    private var mAdapter = ShopEvaluateListAdapter()

    override fun initData() {
        tv_title.text = "全部评价"
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = mAdapter
        loadData()
        initListener()
    }

    override fun initLayout(): Int {
        return R.layout.activity_friend_order
    }

    private fun initListener() {
        iv_back.setOnClickListener { finish() }
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            if (start) {
                // Incremented before loadData so that the request asks for the next page, e.g. 1
                // becomes 2.
                count += 1
                loadData()
            } else {
                mAdapter.loadMoreModule.loadMoreEnd()
            }
        }
    }

    private fun loadData() {
        loadingDialog?.show()
        val paramPost = OkClient.paramsInstance.params
        paramPost?.put("pageCount", "10")
        paramPost?.put("pageIndex", count)
        paramPost?.put("s_id", intent.getStringExtra("s_id"))

        val context = context

        if (context == null || paramPost == null) {
            return
        }

        OkClient.instance?.post2(
            paramPost,
            "Shop/GetShopEvaluate",
            object : OkClient.EntityCallBack<NewServiceModel>("GetShopEvaluate", context, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    loadingDialog?.dismiss()
                    val model = response!!.body()
                    if ("1" == model?.status) {
                        val data = EncryptUtil.httpdecrypt(model.data)
                        val bean = Gson().fromJson(data, Array<EvaluateListModel>::class.java).toMutableList()
                        mList.addAll(bean)
                        // A page of 7 sets start to false, so the next load-more call ends. If
                        // exactly 10 items exist in total, one extra request runs and returns 0,
                        // which then sets start to false.
                        start = bean.size == 10
                        mAdapter.setList(mList)
                    } else {
                        // On a failed status, count is replaced by failPage's result, so the next
                        // request uses that page index.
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
