/*
 * Search entry screen that lists past search keywords from the server and passes a chosen or typed
 * keyword on to TbSelectFinalActivity. initData attaches mAdapter to the recycler and calls
 * loadData. loadData posts to Rebate/GetSearchLogList, decrypts the response and appends each
 * SelectModel keyword to mList before handing mList to the adapter. Clearing calls
 * Rebate/DelSearchLog, empties mList and reloads. mList and the adapter's rows keep the same
 * order, so a row position indexes straight into mList.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.SelectLogAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.SelectModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.KeyBoardUtils
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.alibaba.fastjson.JSONArray
import com.lzy.okgo.model.Response
import java.util.ArrayList

class TbSelectActivity : BaseActivity() {
    private var type = ""
    override fun initData() {
        findViewById<TextView>(R.id.tv_title).setText("搜索")
        // getStringExtra gives null when the extra is absent, and the template turns that into
        // "null", so type is never null.
        type = "${intent.getStringExtra("type")}"
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler).adapter = mAdapter
        initListener()
        loadData()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_clean).setOnClickListener {
            delSearchLog()
        }
        findViewById<ImageView>(R.id.iv_mid).setOnClickListener {
            startActivity(Intent(getContext(), UserRuleDetailActivity::class.java)
                    .putExtra("code", "1362"))
        }
        // The watcher only recolors the search button, red when the box has text and gray when it
        // is empty; it never starts a search.
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // This reads the EditText again instead of using s; both hold the same text when
                // afterTextChanged runs.
                if (findViewById<EditText>(R.id.et_search).text.toString().length > 0) {
                    findViewById<TextView>(R.id.tv_search).setBackgroundResource(R.drawable.shape_solid_red_corner_35)
                } else {
                    findViewById<TextView>(R.id.tv_search).setBackgroundResource(R.drawable.shape_solid_gray_d1_corner_35)
                }
            }
        })
        findViewById<TextView>(R.id.tv_search).setOnClickListener {
            // The keyboard is hidden on every tap, even when the box is empty and no screen opens.
            KeyBoardUtils.hideKeyboard(findViewById<TextView>(R.id.tv_search))
            if (findViewById<EditText>(R.id.et_search).text.toString().length > 0) {
                startActivity(Intent(getContext(), TbSelectFinalActivity::class.java).putExtra("keyword", findViewById<EditText>(R.id.et_search).text.toString()))
            }
        }
        // position indexes directly into mList, which relies on the adapter's rows following mList
        // in the same order, as set by setList(mList).
        mAdapter.setOnItemClickListener { adapter, view, position ->
            startActivity(Intent(getContext(), TbSelectFinalActivity::class.java).putExtra("keyword", mList[position]))
        }
    }

    /**
     * 清除搜索日志
     */
    private fun delSearchLog() {
        val httpParams = OkClient.getParamsInstance().params
        // No extra parameters are added; the request goes out only when both context and params
        // exist.
        if (null != context && null != httpParams) {
            OkClient.getInstance()?.post2(httpParams, "Rebate/DelSearchLog", object :
                OkClient.EntityCallBack<NewServiceModel>("DelSearchLog", context, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val body = response!!.body()
                    if (null != body) {
                        if ("1" == body.status) {
                            ToastUtil.showShort(context, "清除成功")
                            // Order matters: mList is emptied and pushed to the adapter first, so
                            // loadData, which only appends, refills from an empty list instead of
                            // adding the server's keywords after the old ones.
                            mList.clear()
                            mAdapter.setList(mList)
                            loadData()
                        }
                    }
                }
            })
        }
    }

    /**
     * 加载搜索记录
     */
    internal fun loadData() {
        val httpParams = OkClient.getParamsInstance().params
        if (null != context && null != httpParams) {
            OkClient.getInstance()?.post2(httpParams, "Rebate/GetSearchLogList", object :
                OkClient.EntityCallBack<NewServiceModel>("GetSearchLogList", context, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val body = response!!.body()
                    if (null != body) {
                        if ("1" == body.status) {
                            val bean = JSONArray.parseArray(EncryptUtil.httpdecrypt(body.data), SelectModel::class.java)
                            // Entries are appended without clearing first; for example, with 3
                            // keywords already in mList and 2 returned, mList ends up holding 5.
                            for (model in bean) {
                                // If keyword is null, toString yields the text "null", which then
                                // shows as a row.
                                mList.add(model.keyword.toString())
                            }
                            mAdapter.setList(mList)
                        }
                    }
                }
            })
        }
    }

    /**
     * Backing list for the adapter; in this class only loadData adds to it and only delSearchLog
     * clears it.
     */
    internal val mList: MutableList<String> = ArrayList()
    internal var mAdapter = SelectLogAdapter()
    override fun initLayout(): Int {
        return R.layout.activity_tb_select
    }
}
