/*
 * Shows a paged list of settlement records for a month range chosen by the user, along with a
 * total amount. initData sets both months to the current month and loads page 1. The adapter's
 * load-more listener and the two month pickers then drive shopDaySettleList, which posts the range
 * and page index and appends each page of rows to mList. A picker change resets the page, clears
 * the list and bumps requestGen, so responses to the earlier query are dropped.
 */
package com.example.gexiaotu.activity

import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.SettleListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.SettleListModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

//结算
class SettlementListActivity : BaseActivity() {
    private val  mList=ArrayList<SettleListModel.LSettleBean>()
    private var mAdapter=SettleListAdapter()
    /**
     * Formats as year-month only, e.g. "2024-03", which is the form sent as beginMonth and
     * endMonth.
     */
    var dayFormat: DateFormat = SimpleDateFormat("yyyy-MM", Locale.US)
    val currentTimestamp = System.currentTimeMillis()
    private var startTime:String = ""
    private var endTime:String = ""
    /**
     * True while the last page came back full; load-more asks for another page only while this
     * holds.
     */
    private var start = true
    /**
     * Page index sent as pageIndex, starting at 1.
     */
    private var count: Int = 1
    /**
     * Generation counter for the current query; each request captures it so that responses
     * arriving after the range has changed are ignored.
     */
    private var requestGen = 0
    override fun initData() {
        val mTitle = findViewById<TextView>(R.id.tv_title)
        mTitle.text = "结算管理"
        val mRecyclerView = findViewById<RecyclerView>(R.id.recycler)
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mRecyclerView.adapter=mAdapter
        // Both ends start at the current month, so the first load covers just this month.
        startTime = dayFormat.format(Date(currentTimestamp))
        endTime = dayFormat.format(Date(currentTimestamp))
        val mTvStart = findViewById<TextView>(R.id.tv_start_time)
        mTvStart.text = startTime
        val mTvEnd = findViewById<TextView>(R.id.tv_end_time)
        mTvEnd.text = endTime
        shopDaySettleList()
        initListener()
    }
    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_start_time).setOnClickListener {
            showTimePickerDialog("1")
        }
        findViewById<TextView>(R.id.tv_end_time).setOnClickListener{
            showTimePickerDialog("2")
        }
        //列表添加加载更多事件
        mAdapter.loadMoreModule.setOnLoadMoreListener(OnLoadMoreListener {
            // For example, a first page with 10 rows leaves start true and loads page 2, while a
            // page with 7 rows sets it false and this branch ends loading.
            if (start) {
                count++
                shopDaySettleList()
            } else {
                mAdapter.loadMoreModule.loadMoreEnd()
            }
        })
    }
    private fun shopDaySettleList(){
        // Captured before posting; if the picker bumps requestGen from 0 to 1 while page 2 is in
        // flight, that reply sees gen 0 and returns.
        val gen = requestGen
        val params = OkClient.getParamsInstance().params
        params?.put("pageCount", "10")
        params?.put("pageIndex", count)
        params?.put("beginMonth", startTime)
        params?.put("endMonth", endTime)
        val activity = context
        if (activity == null || params == null) return
        OkClient.getInstance()?.post(params,"Financial/ShopDaySettleList",object : OkClient.EntityCallBack<NewServiceModel>("ShopDaySettleList",activity, NewServiceModel::class.java){
            override fun onSuccess(response: Response<NewServiceModel>?) {
                super.onSuccess(response)
                if (gen != requestGen) return
                val bean = response!!.body()
                if (bean!=null){
                    if ("1"==bean.status){
                        // The data field is passed through httpdecrypt before Gson parses it into
                        // the list model.
                        val data = EncryptUtil.httpdecrypt(bean.data)
                        val model = Gson().fromJson(data, SettleListModel::class.java)
                        findViewById<TextView>(R.id.tv_all).text = "总计金额：￥"+model.settle_amount
                        val l_settle = model.l_Settle
                        if (l_settle != null) {
                            mList.addAll(l_settle)
                            // A full page of exactly 10 rows, matching pageCount, is taken to mean
                            // more pages may follow.
                            start = l_settle.size==10
                        }
                        // Passes the whole accumulated list each time, not just the new page.
                        mAdapter.setList(mList)
                    }
                }
                // Any non-success status, including a null body, replaces count with what failPage
                // returns for the failed page.
                if (bean?.status != "1") count = mAdapter.loadMoreModule.failPage(count)
            }

            override fun onError(response: Response<NewServiceModel>?) {
                super.onError(response)
                if (gen != requestGen) return
                // Errors for a stale generation are ignored, so they cannot touch the page index
                // of the new query.
                count = mAdapter.loadMoreModule.failPage(count)
            }
        })
    }
    private fun showTimePickerDialog(type:String){
        // Type "1" edits the start month and any other value edits the end month; either choice
        // restarts the query from page 1.
        val pvTime = TimePickerBuilder(context, OnTimeSelectListener { date, v ->
            val calendar = Calendar.getInstance()
            calendar.time = date
            if (type=="1"){
                startTime = dayFormat.format(calendar.time)
                findViewById<TextView>(R.id.tv_start_time).text = startTime
            }else{
                endTime = dayFormat.format(calendar.time)
                findViewById<TextView>(R.id.tv_end_time).text = endTime
            }
            count = 1
            // Invalidates responses still in flight for the old range before the list is cleared
            // and reloaded.
            requestGen++
            mList.clear()
            shopDaySettleList()
        })
            .setType(booleanArrayOf(true, true, false, false, false, false))
            .isDialog(false)
            .setCancelColor(ContextCompat.getColor(this, R.color.text_color))
            .setSubmitColor(ContextCompat.getColor(this, R.color.red))
            .build()
        pvTime.show();
    }
    override fun initLayout(): Int {
        return R.layout.activity_settlement_list
    }
}
