/*
 * Shows a searchable, paged list of shop splits plus three summary amounts. initData attaches the
 * adapter, starts getSplitSum and the first getSplitsShopList request, and wires the listeners.
 * Each list response is decrypted with EncryptUtil, parsed by Gson and appended to mList, and the
 * whole of mList is then handed to the adapter. The fields count, keyword and start are shared
 * state: a search resets count and clears mList, load-more increments count, and start records
 * whether the last page was full so load-more knows when to stop. Row buttons open the detail or
 * stats screen for that row's id.
 */
package com.example.gexiaotu.activity

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.ShopPartakeListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.ShopPartakeListModel
import com.example.gexiaotu.model.SplitsNumModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response

class ShopPartakeActivity : BaseActivity() {

    /**
     * True while the last page returned exactly 10 rows, meaning another page may exist; the
     * load-more listener checks it before requesting.
     */
    var start = true
    /**
     * One-based page index sent as pageIndex.
     */
    private var count = 1
    /**
     * Search text sent with every list request; it stays empty until the user searches.
     */
    private var keyword = ""
    /**
     * Accumulates every page loaded so far; the adapter is always given this whole list.
     */
    val mList = ArrayList<ShopPartakeListModel>()
    var mAdapter = ShopPartakeListAdapter()

    override fun initLayout(): Int {
        return R.layout.activity_shop_partake
    }


    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "分担管理"

        findViewById<RecyclerView>(R.id.rv_partake_list).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.rv_partake_list).adapter = mAdapter

        // The two requests are independent; the summary amounts do not depend on the list.
        getSplitSum()
        getSplitsShopList()
        initListener()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<EditText>(R.id.et_search).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Hides the keyboard for any editor action, not only search.
                KeyboardUtils.hideSoftInput(findViewById<EditText>(R.id.et_search))
                // Only the search action starts a new query and consumes the event; other actions
                // return false so default handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    (getSystemService("input_method") as InputMethodManager).hideSoftInputFromWindow(
                        currentFocus!!.windowToken,
                        InputMethodManager.HIDE_NOT_ALWAYS
                    );
                    keyword = findViewById<EditText>(R.id.et_search).text.toString()
                    // Resets to the first page and clears the accumulated rows before fetching, so
                    // results for the new keyword replace the old list rather than extend it.
                    count = 1
                    mList.clear()
                    getSplitsShopList()
                    return true;
                }
                return false;
            }
        });
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            // For example, after a page of 7 rows start is false, so the next scroll ends loading
            // instead of requesting page count+1.
            if (start) {
                count++
                getSplitsShopList()
            } else {
                mAdapter.loadMoreModule.loadMoreEnd(false)
            }
        }

        mAdapter.addChildClickViewIds(
            R.id.btn_shop_partake_left,
            R.id.btn_shop_partake_right
        )
        // position indexes the adapter's data, which is mList after setList.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.btn_shop_partake_left -> {
                    //明细
                    val mData = mAdapter.data[position]
                    val mIntent = Intent(context, ShopPartakeDetailActivity::class.java)
                    // The detail screen reads this same "id" extra key.
                    mIntent.putExtra("id", mData.id)
                    startActivity(mIntent)
                }
                R.id.btn_shop_partake_right -> {
                    //数据
                    val mData = mAdapter.data[position]
                    val mIntent = Intent(context, ShopPartakeStatsActivity::class.java)
                    mIntent.putExtra("id", mData.id)
                    startActivity(mIntent)
                }
            }
        }
    }

    //获取分担合计
    private fun getSplitSum() {
        val mParams = OkClient.getParamsInstance().params
        val mContext: Context? = context
        // No request is made if either the context or the params are missing.
        if (mContext == null || mParams == null) {
            return
        }
        OkClient.getInstance()?.post(
            mParams,
            "Index/GetSplitSum",
            object : OkClient.EntityCallBack<NewServiceModel>(
                "GetSplitSum",
                mContext,
                NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val mData = response!!.body()
                    // Only status "1" counts as success; otherwise the three amounts keep their
                    // previous text.
                    if (mData == null || "1" != mData.status) {
                        return
                    }
                    // The data field arrives encrypted; the decrypted string is JSON for one
                    // SplitsNumModel.
                    val mDataStr = EncryptUtil.httpdecrypt(mData.data)
                    val mDataModel = Gson().fromJson(mDataStr, SplitsNumModel::class.java)
                    findViewById<TextView>(R.id.tv_day_money1).text = mDataModel.total_amount
                    findViewById<TextView>(R.id.tv_day_money2).text = mDataModel.this_amount
                    findViewById<TextView>(R.id.tv_day_money3).text = mDataModel.last_amount
                }

            }
        )
    }

    //获取分担列表
    private fun getSplitsShopList() {
        val mParams = OkClient.getParamsInstance().params
        // Params are filled before the null check, and each put is skipped when params is null.
        mParams?.put("keyword", keyword)
        mParams?.put("pageIndex", count)
        // This page size of 10 must match the comparison against 10 in onSuccess that sets start.
        mParams?.put("pageCount", "10")
        val mContext: Context? = context
        if (mContext == null || mParams == null) {
            return
        }
        OkClient.getInstance()?.post(
            mParams,
            "Index/GetSplitsShopList",
            object : OkClient.EntityCallBack<NewServiceModel>(
                "GetSplitsShopList",
                mContext,
                NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val mData = response!!.body()
                    if (mData == null || "1" != mData.status) {
                        // On a failed or non-"1" response nothing is appended, and the page
                        // counter is replaced by what failPage returns for the current count.
                        count = mAdapter.loadMoreModule.failPage(count)
                        return
                    }
                    val mDataStr = EncryptUtil.httpdecrypt(mData.data)
                    val mArray = Gson().fromJson(mDataStr, Array<ShopPartakeListModel>::class.java)
                    val mList2 = mArray.toMutableList()
                    // A short page (fewer than 10 rows) marks the end; exactly 10 rows allows
                    // another load-more.
                    start = mList2.size == 10
                    mList.addAll(mList2)
                    // Passes the whole accumulated list, not just the new page.
                    mAdapter.setList(mList)
                }

            }
        )
    }
}
