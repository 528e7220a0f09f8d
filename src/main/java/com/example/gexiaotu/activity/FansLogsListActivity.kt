/*
 * Shows fan income for a date range: summary totals at the top and a paged list of income records
 * below. initData sets the default range, from the first of the current month to today, and asks
 * for page 1. The load-more listener asks for the next page only while the last page came back
 * full. Picking a date resets the paging, clears the list and starts again. Each reply is
 * decrypted, parsed with Gson, fills the totals and appends its records. requestGen is used to
 * drop replies that belong to a range the user has since changed.
 */
package com.example.gexiaotu.activity

import androidx.recyclerview.widget.LinearLayoutManager
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.FansLogsAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.FansLogsModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_fans_logs.*
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

class FansLogsListActivity : BaseActivity() {

    /**
     * Holds every page loaded so far for the current range. The whole list is handed to the
     * adapter after each page, so it must be cleared whenever the range changes.
     */
    private val mList: ArrayList<FansLogsModel.InfoBean> = ArrayList()
    private var mAdapter: FansLogsAdapter = FansLogsAdapter()

    /**
     * Gives only year and month, so initData adds "-01" to build the first day of the current
     * month.
     */
    var format: DateFormat = SimpleDateFormat("yyyy-MM", Locale.US)
    var dayFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    /**
     * Read once when the activity is created, so the default range is based on that moment, not on
     * when initData runs.
     */
    val currentTimestamp = System.currentTimeMillis()

    private var startTime: String = ""
    private var endTime: String = ""

    /**
     * Page number, starting at 1, sent as pageIndex.
     */
    private var count: Int = 1
    /**
     * Generation counter. Each request remembers its value, and a date change raises it, so
     * replies from before the change no longer match and are ignored.
     */
    private var requestGen = 0
    /**
     * True while the last page had exactly 10 records, meaning more may follow.
     */
    private var start = true
    override fun initLayout(): Int {
        return R.layout.activity_fans_logs
    }

    override fun initData() {
        tv_title.text = "粉丝收益"

        recycler.layoutManager = LinearLayoutManager(getContext())
        recycler.adapter = mAdapter

        recycler.isNestedScrollingEnabled=false

        startTime = format.format(Date(currentTimestamp)) + "-01"
        endTime = dayFormat.format(Date(currentTimestamp))

        tv_start_time.text = startTime
        tv_end_time.text = endTime
        shopFanIncome()

        initListener()

    }

    private fun initListener() {
        iv_back.setOnClickListener {
            finish()
        }

        tv_start_time.setOnClickListener {
            showTimePickerDialog("1")
        }

        tv_end_time.setOnClickListener {
            showTimePickerDialog("2")
        }

        mAdapter.loadMoreModule.setOnLoadMoreListener {
            // When the last page was short, asks nothing more and marks the end of loading
            // instead.
            if (start) {
                count++
                shopFanIncome()
            } else {
                mAdapter.loadMoreModule.loadMoreEnd()
            }
        }
    }

    private fun shopFanIncome() {
        // Captured before the call goes out, so the callbacks can tell later whether the range has
        // changed meanwhile.
        val gen = requestGen
        var params = OkClient.paramsInstance.params
        // The page size of 10 must match the full-page check in onSuccess.
        params?.put("pageCount", "10")
        params?.put("pageIndex", count)
        params?.put("beginTime", startTime)
        params?.put("endTime", endTime)
        getContext()?.let {
            params?.let { it1 ->
                OkClient.instance?.post(it1, "Financial/ShopFanIncome", object : OkClient.EntityCallBack<NewServiceModel>(
                    "ShopFanIncome", it, NewServiceModel::class.java
                ) {
                    override fun onSuccess(t: Response<NewServiceModel>?) {
                        super.onSuccess(t)
                        // Without this check, a late page from the old range would be added to the
                        // freshly cleared list.
                        if (gen != requestGen) return
                        var data = t!!.body()
                        if (data != null) {
                            if ("1" == data.status) {
                                // The payload arrives encrypted and must be decrypted before Gson
                                // can read it.
                                val json = EncryptUtil.httpdecrypt(data.data)
                                var fansLogsModel = Gson().fromJson(json, FansLogsModel::class.java)

                                tv_day_money1.text = "￥" + fansLogsModel.totoal_amount_all

                                tv_day_money2.text = "￥" + fansLogsModel.totoal_amount_month
                                tv_day_money3.text = "￥" + fansLogsModel.totoal_amount_today
                                tv_day_money4.text = "￥" + fansLogsModel.totoal_amount_yesterday

                                tv_period_money1.text = "累计收益￥" + fansLogsModel.period_amount_all
                                tv_period_money2.text = "当月收益￥" + fansLogsModel.period_amount_month

                                var info = fansLogsModel.info

                                if (info != null) {
                                    mList.addAll(info)

                                    // For example, 10 records means more pages may exist, while 7
                                    // records makes the next load-more call end loading.
                                    start = info.size == 10
                                }
                                mAdapter.setList(mList)

                            }
                        }
                        // Any reply whose status is not "1", including a null body, hands the page
                        // number to failPage and keeps its result.
                        if (data?.status != "1") count = mAdapter.loadMoreModule.failPage(count)
                    }

                    override fun onError(response: Response<NewServiceModel>?) {
                        super.onError(response)
                        if (gen != requestGen) return
                        // Network errors take the same path, unless the reply is stale.
                        count = mAdapter.loadMoreModule.failPage(count)
                    }
                })
            }
        }
    }

    /**
     * 时间选择器
     */
    private fun showTimePickerDialog(type: String) {
        val pvTime = TimePickerBuilder(getContext(), OnTimeSelectListener { date, v ->
            val cal = Calendar.getInstance()
            cal.time = date
            // "1" sets the start date; any other type sets the end date.
            if (type == "1") {
                startTime = dayFormat.format(cal.time)
                tv_start_time.text = startTime
            } else {
                endTime = dayFormat.format(cal.time)
                tv_end_time.text = endTime
            }
            // Restarts at page 1 and invalidates requests still in flight before fetching the new
            // range.
            count = 1
            requestGen++
            mList.clear()
            shopFanIncome()
        }) //时间选择后回调
            .setType(booleanArrayOf(true, true, true, false, false, false)) //显示类型
            .isDialog(false) //是否显示为对话框样式

            .setCancelColor(resources.getColor(R.color.text_color)) //取消按钮文字颜色
            .setSubmitColor(resources.getColor(R.color.red)) //确定按钮文字颜色
            .build()
        pvTime.show()
    }


}
