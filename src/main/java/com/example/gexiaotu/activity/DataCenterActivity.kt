/*
 * Shows the reward settlement for one chosen month: a total and a list of rows. initData starts at
 * the current month and fetches it. Choosing another month in the year-month picker clears the
 * rows and fetches again. The whole month arrives in one response, so there is no paging.
 * requestGen lets the callback ignore a reply for a month that has since been replaced.
 */
package com.example.gexiaotu.activity

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.DataCenterAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.DataCenterModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class DataCenterActivity : BaseActivity() {
    val mList = ArrayList<DataCenterModel.LDataBean>()
    var mAdapter = DataCenterAdapter()
    /**
     * Formats year and month only; the result is both the month request parameter and the text of
     * tv_start_time.
     */
    var dayFormat: DateFormat = SimpleDateFormat("yyyy-MM", Locale.US)
    val currentTimestamp = System.currentTimeMillis()
    private var startTime = ""
    /**
     * Raised on each month pick; a callback whose captured value differs returns without touching
     * the screen.
     */
    private var requestGen = 0
    override fun initLayout(): Int {
        return R.layout.activity_data_center
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "结算管理"
        findViewById<RecyclerView>(R.id.rv_data_center).layoutManager = LinearLayoutManager(getContext())
        findViewById<RecyclerView>(R.id.rv_data_center).adapter = mAdapter
        startTime = dayFormat.format(Date(currentTimestamp))
        findViewById<TextView>(R.id.tv_start_time).text = startTime
        shopDaySettleList()
        initListener()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_start_time).setOnClickListener {
            showTimePickerDialog()
        }
    }

    private fun shopDaySettleList() {
        val gen = requestGen
        val params = OkClient.getParamsInstance().params
        params?.put("month", startTime)
        getContext()?.let {
            if (params != null) {
                // Sends only the month; the reply's data field carries the encrypted payload.
                OkClient.getInstance()?.post2(params, "UserInfo/RewardByMonth",
                    object : OkClient.EntityCallBack<NewServiceModel>("RewardByMonth", it, NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            if (gen != requestGen) return
                            val body = response!!.body()
                            body?.let {
                                // Only status "1" updates the screen; any other status leaves the
                                // total and rows as they were.
                                if ("1" == it.status) {
                                    val decrypt = EncryptUtil.httpdecrypt(it.data)
                                    val gson = Gson()
                                    // The payload is a single JSON object: account_total fills the
                                    // total text and l_data holds the rows.
                                    val model: DataCenterModel = gson.fromJson(decrypt, DataCenterModel::class.java)
                                    findViewById<TextView>(R.id.tv_profit_total).text = model.account_total
                                    // A null l_data adds nothing, but setList still runs with
                                    // whatever mList holds.
                                    model.l_data?.let { it1 -> mList.addAll(it1) }
                                    mAdapter.setList(mList)
                                }
                            }
                        }
                    })
            }
        }
    }

    private fun showTimePickerDialog() {
        TimePickerBuilder(getContext(), OnTimeSelectListener { date, v ->
            val calendar = Calendar.getInstance()
            calendar.time = date
            startTime = dayFormat.format(calendar.time)
            findViewById<TextView>(R.id.tv_start_time).text = startTime
            // Bumped before clearing and refetching, so a reply still in flight for the previous
            // month is discarded instead of mixing its rows into the new one.
            requestGen++
            mList.clear()
            shopDaySettleList()
        }).setType(booleanArrayOf(true, true, false, false, false, false)) //只显示年月
            .isDialog(false)
            .setCancelColor(resources.getColor(R.color.text_color))
            .setSubmitColor(resources.getColor(R.color.red))
            .build().show()
    }
}
