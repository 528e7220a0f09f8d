/*
 * Shows a paged list of cash-voucher usage records for one chosen month. initData starts at the
 * current month and loads page 1. The adapter's load-more callback fetches later pages while the
 * last page came back full. Picking a month in the year-month picker resets the page, clears the
 * rows and reloads. Each request captures requestGen and the picker bumps it, so a reply for a
 * replaced month is dropped rather than appended.
 */
package com.example.gexiaotu.activity

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONArray
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.CouponsRecordListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.CouponsRecordModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

//现金券使用记录
class CouponsRecordListActivity : BaseActivity() {
    /**
     * Gives year and month only, the form sent as the month parameter and shown in tv_time.
     */
    var format: DateFormat = SimpleDateFormat("yyyy-MM", Locale.US)

    //当前时间戳（毫秒）
    val currentTimestamp = System.currentTimeMillis()

    private var month = ""
    val mList = ArrayList<CouponsRecordModel>()
    var mAdapter = CouponsRecordListAdapter()
    /**
     * True while the last page held exactly 10 records, the requested page size; once a shorter
     * page arrives, load-more stops requesting.
     */
    var start = true
    /**
     * One-based page index sent as pageIndex; raised before each load-more request and reset to 1
     * on a new month.
     */
    private var count = 1
    private var requestGen = 0
    override fun initLayout(): Int {
        return R.layout.activity_coupons_record
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "使用记录"
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(getContext())
        findViewById<RecyclerView>(R.id.recycler).adapter = mAdapter
        month = format.format(Date(currentTimestamp))
        findViewById<TextView>(R.id.tv_time).text = month
        getVoucherUseList()
        initListener()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_time).setOnClickListener {
            showTimePickerDialog(findViewById(R.id.tv_time))
        }
        // Example: page 1 returns 10 rows, so start stays true and the next trigger requests page
        // 2; if page 2 returns 4 rows, start becomes false and the following trigger only ends
        // load-more.
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            if (start) {
                count += 1
                getVoucherUseList()
            } else {
                mAdapter.loadMoreModule.loadMoreEnd(false)
            }
        }
    }

    private fun getVoucherUseList() {
        val gen = requestGen
        val params = OkClient.getParamsInstance().params
        params?.put("pageCount", "10")
        params?.put("pageIndex", count)
        params?.put("month", month)
        // Without a context no request is sent.
        getContext()?.let {
            if (params != null) {
                OkClient.getInstance()?.post(params, "DtShop/GetVoucherUseList",
                    object : OkClient.EntityCallBack<NewServiceModel>("GetVoucherUseList", it, NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            if (gen != requestGen) return
                            val body = response!!.body()
                            body?.let {
                                if ("1" == it.status) {
                                    // The payload is encrypted, so it is decrypted first and then
                                    // parsed as a JSON array of records.
                                    val mModel = JSONArray.parseArray(EncryptUtil.httpdecrypt(it.data), CouponsRecordModel::class.java)
                                    mModel?.let {
                                        mList.addAll(it)
                                        // If parsing yields null, start keeps its previous value.
                                        start = it.size == 10
                                    }
                                    mAdapter.setList(mList)
                                }
                            }
                            // A missing body or any status other than "1" is handled like a
                            // network error: count takes whatever failPage returns for it.
                            if (body?.status != "1") count = mAdapter.loadMoreModule.failPage(count)
                        }

                        override fun onError(response: Response<NewServiceModel>?) {
                            super.onError(response)
                            if (gen != requestGen) return
                            count = mAdapter.loadMoreModule.failPage(count)
                        }
                    }
                )
            }
        }
    }

    private fun showTimePickerDialog(textView: TextView) {
        TimePickerBuilder(getContext(), OnTimeSelectListener { date, v ->
            val calendar = Calendar.getInstance()
            calendar.time = date
            month = format.format(calendar.time)
            textView.text = format.format(calendar.time)
            count = 1
            // Bumped before clearing and refetching so a late reply for the previous month cannot
            // add its rows to the new list.
            requestGen++
            mList.clear()
            getVoucherUseList()
        }).setType(booleanArrayOf(true, true, false, false, false, false)) //只显示年月
            .isDialog(false)
            .setCancelColor(resources.getColor(R.color.text_color))
            .setSubmitColor(resources.getColor(R.color.red))
            .build().show()
    }
}
