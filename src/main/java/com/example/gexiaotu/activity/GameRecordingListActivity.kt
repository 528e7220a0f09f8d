/*
 * Shows a clock-in record screen with a summary header above a paged list. initData sets up the
 * RecyclerView, fires one request for the first page of records and one for the totals, and then
 * registers the load-more listener. Paging uses the same scheme as the team order list: count
 * selects the page, start records whether the last page was full, and mList gathers every item the
 * adapter displays. The totals request only fills three TextViews and touches no paging state.
 */
package com.example.gexiaotu.activity

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.GameRecordListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.ClockRecordModel
import com.example.gexiaotu.model.GameRecordListModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response

class GameRecordingListActivity : BaseActivity(), View.OnClickListener {
    /**
     * Accumulates records from every page loaded; setList is always given this whole list.
     */
    val mList = ArrayList<GameRecordListModel>()
    var businessListAdapter: GameRecordListAdapter = GameRecordListAdapter()
    // true while the last page came back full, so another page may follow
    var start = true
    /**
     * Page number sent as pageIndex. It starts at 1, and load-more increments it before each
     * request.
     */
    private var count = 1

    override fun initLayout(): Int {
        return R.layout.activity_game_recording_list
    }

    override fun initData() {
        val tv_title = findViewById<TextView>(R.id.tv_title)
        tv_title.setText("打卡记录")

        val recycler = findViewById<RecyclerView>(R.id.recycler)


        recycler.layoutManager = LinearLayoutManager(getContext())
        val recycler2 = findViewById<RecyclerView>(R.id.recycler)
        recycler2.adapter = businessListAdapter
        getClockRecordList()
        // Nothing here orders this response relative to the list request's response; each callback
        // touches separate views and state.
        clockRecordTotal()
        initListener()
    }

    /**
     * Finishes the activity for a click on the view with id iv_back; clicks on any other view do
     * nothing.
     */
    override fun onClick(view: View?) {
        if (view?.id == R.id.iv_back) {
            finish()
        }


    }

    private fun initListener() {

        businessListAdapter?.loadMoreModule?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                // Requests a new page only while the previous one was full; otherwise it tells the
                // load-more module there is nothing more.
                if (start) {
                    count++
                    getClockRecordList()
                } else {
                    businessListAdapter?.loadMoreModule?.loadMoreEnd()
                }
            }
        })
    }

    private fun clockRecordTotal() {

        // Sends the base params without pageCount or pageIndex.
        var params = OkClient.getParamsInstance()?.getParams()

        var context = getContext()
        if (context != null && params != null) {
            OkClient.getInstance()
                ?.post2(params, "Game/ClockRecordTotal", object :
                    OkClient.EntityCallBack<NewServiceModel>(
                        "ClockRecordTotal",
                        context,
                        NewServiceModel::class.java
                    ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)

                        val serviceModel = response!!.body()
                        // A null body or a status other than "1" leaves the summary views as they
                        // were; this request has no failPage or loading-dialog handling.
                        if (serviceModel != null) {
                            if ("1" == serviceModel.status) {
                                val data = EncryptUtil.httpdecrypt(serviceModel.data)
                                val clockRecordModel =
                                    Gson().fromJson(data, ClockRecordModel::class.java)
                                findViewById<TextView>(R.id.tv_all_put).setText(clockRecordModel.total_input)
                                findViewById<TextView>(R.id.tv_all_get).setText(clockRecordModel.total_reward)
                                // With join_count 3 and clock_count 5, the line reads 报名次数3  /
                                // 打卡天数5.
                                findViewById<TextView>(R.id.tv_num)
                                    .setText("报名次数" + clockRecordModel.join_count + "  /  打卡天数" + clockRecordModel.clock_count)
                            }
                        }

                    }
                })
        }
    }

    private fun getClockRecordList() {
        getLoadingDialog()?.show()
        var params = OkClient.getParamsInstance()?.getParams()
        // This 10 must match the size check in onSuccess that decides whether another page exists.
        params?.put("pageCount", "10") //每页条数
        params?.put("pageIndex", count) //页码
        var context = getContext()
        if (context != null && params != null) {
            OkClient.getInstance()
                ?.post2(params, "Game/GetClockRecordList", object :
                    OkClient.EntityCallBack<NewServiceModel>(
                        "GetClockRecordList",
                        context,
                        NewServiceModel::class.java
                    ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)

                        getLoadingDialog()?.dismiss()


                        var serviceModel = response!!.body()
                        if (serviceModel != null) {
                            if ("1" == serviceModel.status) {
                                val data = EncryptUtil.httpdecrypt(serviceModel.data)
                                // The httpdecrypt result is parsed as a JSON array and turned into
                                // a mutable list before it is appended.
                                val list = Gson().fromJson<Array<GameRecordListModel>>(data, Array<GameRecordListModel>::class.java).toMutableList()

                                mList.addAll(list)

                                // Example: a page of 10 keeps start true, so the next load-more
                                // asks for page count+1; a page of 3 sets it to false, and the
                                // next load-more ends loading.
                                start = list.size == 10

                                businessListAdapter?.setList(mList)
                            } else {
                                // Here, on a null body, and in onError, count is replaced by what
                                // failPage returns for the current count.
                                count = businessListAdapter.loadMoreModule.failPage(count)
                            }
                        } else {
                            count = businessListAdapter.loadMoreModule.failPage(count)
                        }

                    }

                    override fun onError(response: Response<NewServiceModel>?) {
                        super.onError(response)
                        count = businessListAdapter.loadMoreModule.failPage(count)
                    }
                })
        }
    }
}
