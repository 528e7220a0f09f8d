/*
 * Shows payments collected over a chosen date range: header totals plus a paged list of order
 * rows, each opening DataDetailActivity when tapped. initData sets the range from the first day of
 * the current month to today and requests page 1. Load-more asks for later pages while the last
 * page was full, and picking either date resets paging and requests again. getCollectionAcmu
 * decrypts and parses each status "1" response into MonthListModel, rewrites the header figures
 * and appends the info rows to mList. requestGen ties each response to the range it was requested
 * for, so answers for a replaced range are dropped.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.MonthListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.MonthListModel
import com.example.gexiaotu.model.NewServiceModel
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

class MonthDayListActivity : BaseActivity(){
    override fun initLayout(): Int {
        return R.layout.activity_month_list
    }

    val mList = mutableListOf<MonthListModel.InfoBean>()
    var mAdapter = MonthListAdapter()
    /**
     * Locale.US keeps the date text shown and sent as beginTime and endTime independent of the
     * device locale.
     */
    var format: DateFormat = SimpleDateFormat("yyyy-MM", Locale.US)
    var dayFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    /**
     * Captured once when the activity is created; both default ends of the range come from this
     * one instant.
     */
    val currentTimestamp = System.currentTimeMillis()
     override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "累计收款"
        findViewById<RecyclerView>(R.id.recycler)?.layoutManager = LinearLayoutManager(getContext())
        findViewById<RecyclerView>(R.id.recycler)?.adapter = mAdapter
        findViewById<RecyclerView>(R.id.recycler)?.isNestedScrollingEnabled = false
         // format yields only the year and month, so appending "-01" gives the first day of the
         // current month. The result has the same yyyy-MM-dd shape that dayFormat gives for today.
         startTime = format.format(Date(currentTimestamp)) + "-01"
         endTime = dayFormat.format(Date(currentTimestamp))
        findViewById<TextView>(R.id.tv_start_time).text = startTime
        findViewById<TextView>(R.id.tv_end_time).text = endTime
        getCollectionAcmu()
        initListener()
    }
    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_start_time).setOnClickListener {
            showTimePickerDialog("1")
        }
        findViewById<TextView>(R.id.tv_end_time).setOnClickListener {
            showTimePickerDialog("2")
        }
        // position is used as an index into mList, which holds the rows passed to setList in the
        // same order; type "1" is sent along with the order id.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            startActivity(
                Intent(
                    context,
                    DataDetailActivity::class.java
                ).putExtra("id", mList[position].order_id).putExtra("type","1")
            )
        }
        mAdapter.loadMoreModule?.setOnLoadMoreListener {
            if (start) {
                count++
                getCollectionAcmu()
            } else {
                mAdapter.loadMoreModule.loadMoreEnd(false) // no more pages to load
            }
        }

    }
    var start = true
    private fun getCollectionAcmu() {
        // Records which generation this request belongs to; both callbacks compare it with
        // requestGen when the response arrives.
        val gen = requestGen
        val params = OkClient.paramsInstance.params
        params?.put("pageCount", "10")
        params?.put("pageIndex", count)
        params?.put("beginTime", startTime)
        params?.put("endTime", endTime)
        context?.let { ctx ->
            params?.let {
                OkClient.instance?.post(params, "Financial/GetCollectionAcmu_0911", object : OkClient.EntityCallBack<NewServiceModel>("GetCollectionAcmu_0911", ctx, NewServiceModel::class.java){
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        // Picking a date after this request started raises requestGen. So a gen 0
                        // response that arrives after the list was cleared for gen 1 is ignored
                        // and does not add rows from the old range. super.onSuccess has already
                        // run by this point.
                        if (gen != requestGen) return
                        val body = response!!.body()
                        if (body != null) {
                            if ("1" == body.status) {
                                val data =
                                    EncryptUtil.httpdecrypt(body.data)
                                val dataModel =
                                    Gson().fromJson(
                                        data,
                                        MonthListModel::class.java
                                    )
                                // Every successful page sets the header figures, so each later
                                // page overwrites them with that response's values.
                                findViewById<TextView>(R.id.tv_day_money1).text = "￥"+dataModel.total_amount
                                findViewById<TextView>(R.id.tv_day_money2).text = "￥"+dataModel.subsidy_amount
                                findViewById<TextView>(R.id.tv_day_money3).text = "￥"+dataModel.yh_amount
                                findViewById<TextView>(R.id.tv_day_money4).text = "￥"+dataModel.recharge_amount
                                findViewById<TextView>(R.id.tv_period_money1).text = "交易额￥"+dataModel.period_amount_jy
                                findViewById<TextView>(R.id.tv_period_money2).text = "收款￥"+dataModel.period_amount_sk
                                findViewById<TextView>(R.id.tv_period_money3).text = "优惠券￥"+dataModel.period_amount_yh
                                findViewById<TextView>(R.id.tv_period_money4).text = "充值金￥"+dataModel.period_amount_cz
                                // When info is null, nothing is appended and start keeps the value
                                // from the previous page.
                                dataModel.info?.let {
                                    mList.addAll(it)
                                    start = it.size == 10
                                }
                                mAdapter.setList(mList)
                            }
                        }
                        // A null body and any status other than "1" both go through failPage, and
                        // count takes the value it returns.
                        if (body?.status != "1") count = mAdapter.loadMoreModule.failPage(count)
                    }

                    override fun onError(response: Response<NewServiceModel>?) {
                        super.onError(response)
                        if (gen != requestGen) return
                        count = mAdapter.loadMoreModule.failPage(count)
                    }
                })
            }

        }
    }
    private var count = 1
    private var requestGen = 0
    private var startTime = ""
    private var endTime = ""

    private fun showTimePickerDialog(type: String) {
        val pvTime = TimePickerBuilder(
            context,
            OnTimeSelectListener { date, v -> //选中事件回调
                val calendar = Calendar.getInstance()
                calendar.time = date
                // Only "1" means the start field; any other type updates the end field.
                if (type == "1") {
                    startTime = dayFormat.format(calendar.time)
                    findViewById<TextView>(R.id.tv_start_time).text = startTime
                } else {
                    endTime = dayFormat.format(calendar.time)
                    findViewById<TextView>(R.id.tv_end_time).text = endTime
                }
                // A new range restarts paging in this order: page 1, a new generation so in-flight
                // responses are dropped, an emptied list shown at once, then a fresh request.
                count = 1
                requestGen++
                mList.clear()
                mAdapter.setList(mList)
                getCollectionAcmu()
            } // 年月日时分秒 的显示与否
        ).setType(booleanArrayOf(true, true, true, false, false, false)).isDialog(false) // 是否显示为对话框样式
            .setCancelColor(ContextCompat.getColor(this, R.color.text_color)).setSubmitColor(ContextCompat.getColor(this, R.color.red)).build()
        pvTime.show()
    }

}
