/*
 * Shows a shop's settlement rewards for one month: the month total plus a list of entries from
 * Financial/RewardByMonth. The month key starts at the current month and is sent as "month".
 * Picking a month in the year-and-month picker replaces the key, clears the list and fetches
 * again. The list is therefore rebuilt from one reply per month choice.
 */
package com.example.gexiaotu.activity

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.ShopDataCenterAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.DataCenterModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_data_center.*
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class ShopDataCenterActivity : BaseActivity() {

    /**
     * Cleared before each new month's request, then filled from that month's l_data.
     */
    private val mList: MutableList<DataCenterModel.LDataBean> = mutableListOf()
    private var mAdapter: ShopDataCenterAdapter = ShopDataCenterAdapter()

    /**
     * Month key sent as "month": a four-digit year, a dash and a two-digit month. The digits are
     * always written as ASCII digits.
     */
    var dayFormat: DateFormat = SimpleDateFormat("yyyy-MM", Locale.US)
    /**
     * Captured when the activity is created and used only to pick the default month.
     */
    val currentTimestamp = System.currentTimeMillis()
    /**
     * Month key in dayFormat form; for example, a time in the fifth month of a year formats as
     * that year followed by "-05".
     */
    private var startTime: String = ""


    override fun initData() {
        tv_title.text = "结算管理"

        rv_data_center.layoutManager = LinearLayoutManager(context)
        rv_data_center.adapter = mAdapter

        // The first fetch uses the current month before the user picks anything.
        startTime = dayFormat.format(Date(currentTimestamp))
        tv_start_time.text = startTime
        shopDaySettleList()
        initListener()
    }

    private fun initListener() {

        iv_back.setOnClickListener {
            finish()
        }

        tv_start_time.setOnClickListener {
            showTimePickerDialog()
        }
    }


    private fun shopDaySettleList() {
        val params = OkClient.paramsInstance.params
        // The only request field set here; the reply depends on this month key.
        params?.put("month", startTime)
        val context = context ?: return
        if (params == null) return
        OkClient.instance?.post(
            params,
            "Financial/RewardByMonth",
            object : OkClient.EntityCallBack<NewServiceModel>(
                "RewardByMonth",
                context,
                NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val body = response!!.body()
                    if (body != null && "1" == body.status) {
                        val jsonData = EncryptUtil.httpdecrypt(body.data)
                        val dataCenterModel = Gson().fromJson(jsonData, DataCenterModel::class.java)
                        // The total is shown as the server sends it, with no formatting.
                        tv_profit_total.text = dataCenterModel.account_total
                        val lDataBeans = dataCenterModel.l_data
                        // A missing l_data leaves mList empty, and setList still runs so the
                        // previous month's rows disappear.
                        if (lDataBeans != null) {
                            mList.addAll(lDataBeans)
                        }
                        mAdapter.setList(mList)
                    }
                }
            })
    }


    private fun showTimePickerDialog() {
        TimePickerBuilder(context, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, v: View?) { // 选中事件回调

                // The picker shows only year and month, and dayFormat keeps just those two fields
                // of the chosen date.
                val calendar = Calendar.getInstance()
                calendar.time = date

                startTime = dayFormat.format(calendar.time)
                tv_start_time.text = startTime
                // Clearing first makes the next reply replace the rows rather than append to the
                // previous month's list.
                mList.clear()
                shopDaySettleList()
            }
        }).setType(booleanArrayOf(true, true, false, false, false, false)) // 只显示年月
            .isDialog(false) // 是否显示为对话框样式
            .setCancelColor(ContextCompat.getColor(this, R.color.text_color))
            .setSubmitColor(ContextCompat.getColor(this, R.color.red))
            .build()
            .show()
    }


    override fun initLayout(): Int {
        return R.layout.activity_data_center
    }
}
