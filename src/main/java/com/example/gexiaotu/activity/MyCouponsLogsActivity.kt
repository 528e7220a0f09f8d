/*
 * Shows a paged list of vouchers for one of two states, switched by two header buttons, and
 * fetches each page through MyCouponsLogsCallback. initData binds the RecyclerView to mAdapter and
 * requests page 1. After that, the load-more listener and the state buttons only change count,
 * type and mList before calling getMyVoucher again. The callback writes back into count, start,
 * mList and mAdapter, so these fields are internal and shared between the two classes.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.MyCouponsLogsListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.MyCouponsListModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import kotlinx.android.synthetic.main.activity_my_coupons_logs.*

class MyCouponsLogsActivity : BaseActivity(), View.OnClickListener {
    override fun initLayout(): Int {
        return R.layout.activity_my_coupons_logs
    }

    // 1-based page index sent as pageIndex; the callback overwrites it with failPage's result
    // after a failed request.
    internal var count = 1
    // Set by the callback to whether the last page came back full (exactly 10 items); while false,
    // load-more ends instead of requesting.
    internal var start = true
    // Accumulates every page for the current state; the callback appends to it and hands the whole
    // list to the adapter.
    internal var mList = arrayListOf<MyCouponsListModel>()
    internal var mAdapter = MyCouponsLogsListAdapter()
    // State sent to both the server and the adapter; only "2" or "3" are assigned, and it starts
    // at "2" to match the left button being selected.
    private var type = "2"
    override fun initData() {
        tv_title.text = "券记录"
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = mAdapter
        // The adapter gets the same state value as the request, so rows are rendered for the state
        // being fetched.
        mAdapter.setType(type)
        getMyVoucher()

        initListener()
    }

    private fun initListener() {
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            // Example: page 1 returned 10 items, so start is true; reaching the end raises count
            // to 2 and fetches it. Had it returned 7, start is false and loading ends.
            if (start) {
                count++
                getMyVoucher()
            } else {
                mAdapter.loadMoreModule.loadMoreEnd()
            }
        }
    }

    // Sends one page request; the dialog shown here is dismissed in the callback's onSuccess.
    private fun getMyVoucher() {
        loadingDialog?.show()
        val params = OkClient.paramsInstance.params
        params?.put("pageIndex", count)
        params?.put("pageCount", "10")
        params?.put("state", type)
        val host = context
        // The request is sent only when both a context and a params object are present.
        if (host != null && params != null) {
            OkClient.instance?.post2(params, "Voucher/GetMyVoucher",
                MyCouponsLogsCallback(
                    "GetMyVoucher", host, NewServiceModel::class.java, host, this, params
                )
            )
        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_back -> {
                finish()
            }
            R.id.tv_people_left -> {
                // Tapping the already selected state returns early, so the list is not reloaded.
                if (type == "2") {
                    return
                }
                tv_people_left.setBackgroundResource(R.drawable.shape_solid_white_corner_35)
                tv_people_right.setBackgroundResource(R.drawable.shape_solid_null)
                tv_people_left.setTextColor(Color.parseColor("#333333"))
                tv_people_right.setTextColor(Color.parseColor("#999999"))
                type = "2"
                mAdapter.setType("2")
                // Switching state restarts at page 1 with an emptied list; the adapter keeps its
                // old rows until the callback calls setList with the new page.
                count = 1
                mList.clear()
                getMyVoucher()
            }
            R.id.tv_people_right -> {
                if (type == "3") {
                    return
                }
                tv_people_right.setBackgroundResource(R.drawable.shape_solid_white_corner_35)
                tv_people_left.setBackgroundResource(R.drawable.shape_solid_null)
                tv_people_right.setTextColor(Color.parseColor("#333333"))
                tv_people_left.setTextColor(Color.parseColor("#999999"))
                type = "3"
                mAdapter.setType("3")
                count = 1
                mList.clear()
                getMyVoucher()
            }
            R.id.tv_go -> {
                startActivity(
                    Intent(
                        context,
                        MonthActivity::class.java
                    )
                )
            }
        }
    }


}
