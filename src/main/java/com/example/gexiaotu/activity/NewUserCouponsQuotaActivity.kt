/*
 * Shows a paged list of balance records and the matching totals, filtered by direction (the get or
 * use tab) and by a source type picked from a list loaded from the server. initData sets up the
 * adapter and sends three requests that run independently: totals, the first page and the type
 * list. Each filter change resets the page counter and the list, then reloads. A generation
 * counter makes responses from an earlier filter be ignored. Load-more asks for the next page only
 * while the last page came back full with 10 rows.
 */
package com.example.gexiaotu.activity

import android.graphics.Color
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.BalanceDetailAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.BalanceDataModel
import com.example.gexiaotu.model.BalanceDetailModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.QuotaClassModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_shop_coupons_quota.*

class NewUserCouponsQuotaActivity : BaseActivity(), View.OnClickListener {

    // Holds every page loaded so far for the current filter, and the whole list is handed to the
    // adapter after each page arrives.
    private val mList = ArrayList<BalanceDetailModel>()
    private val classList = ArrayList<QuotaClassModel>()
    private var walletDetailAdapter = BalanceDetailAdapter()
    // 1-based page number sent as pageIndex; a filter change sets it back to 1.
    private var count = 1
    // Goes up each time page 1 is requested, and callbacks compare it with the value they captured
    // so they can drop responses from an older filter.
    private var listGeneration = 0
    // Sent as "direct": "1" for the get tab and "-1" for the use tab.
    private var type = "1"
    private var method = ""
    private var method2 = ""
    // True while the last page returned exactly 10 rows; when false, load-more ends instead of
    // requesting more.
    private var start = true
    // Stays empty until a type is picked, and is sent as-is to both the list request and the
    // totals request.
    private var sourceTypeID = ""
    // Holds the display name of the picked type, which is used to preselect that entry the next
    // time the picker opens.
    private var subsidyRate = ""



    override fun initData() {
        // These names are appended to "Financial/" to form the endpoint and are also passed to the
        // callback.
        method = "GetConsumeList"
        method2 = "GetConsumeSum"
        recycler.layoutManager = LinearLayoutManager(getContext())
        recycler.adapter = walletDetailAdapter

        initListener()

        // None of these requests waits for another, so the picker stays inert until the type list
        // has arrived.
        getBalanceSum()
        getBalanceDetailList()
        getConsumeType()
    }

    private fun initListener() {
        walletDetailAdapter.loadMoreModule.setOnLoadMoreListener(OnLoadMoreListener {
            // Example: after a full first page, count becomes 2 and page 2 is requested.
            if (start){
                count++
                getBalanceDetailList()
            }else{
                walletDetailAdapter.loadMoreModule.loadMoreEnd()
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_back -> {
                finish()
            }
            R.id.rl_model -> {
                showPicker()
            }
            R.id.rl_get -> {
                type = "1"
                tv_get.setTextColor(ContextCompat.getColor(getContext()!!, R.color.red_43))
                tv_use.setTextColor(ContextCompat.getColor(getContext()!!, R.color.gray_999))
                // Because count is back to 1, getBalanceDetailList starts a new generation, so a
                // page still in flight for the other tab is discarded; the totals are not reloaded
                // here.
                count = 1
                mList.clear()
                getBalanceDetailList()
            }
            R.id.rl_use -> {
                type = "-1"
                tv_use.setTextColor(ContextCompat.getColor(getContext()!!, R.color.red_43))
                tv_get.setTextColor(ContextCompat.getColor(getContext()!!, R.color.gray_999))
                count = 1
                mList.clear()
                getBalanceDetailList()
            }

        }
    }

    private fun getConsumeType() {
        val params = OkClient.getParamsInstance().params
        val context = getContext()
        if (context != null) {
            params?.let {
                OkClient.getInstance()?.post(
                    it, "Financial/GetConsumeType", object : OkClient.EntityCallBack<NewServiceModel>("GetConsumeType", context, NewServiceModel::class.java){
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            if (response!!.body() != null) {
                                // A status of "1" marks success; the data field is decrypted and
                                // then parsed as a JSON array of type entries.
                                if ("1" == response.body().status  ) {
                                    val result = EncryptUtil.httpdecrypt(response.body().data)
                                    val resList: MutableList<QuotaClassModel> =
                                        Gson().fromJson(result, Array<QuotaClassModel>::class.java).toMutableList()
                                    // Appends to classList, which is filled only from initData.
                                    classList.addAll(resList)
                                }
                            }

                        }
                    })
            }
        }
    }

    private fun showPicker() {
        val subList = ArrayList<String>()
        // Does nothing until the type list has loaded.
        if (classList.isEmpty()) return
        for (i in classList.indices){
            subList.add("${classList[i].type_name}")
        }
        val pvOptions: OptionsPickerView<String> = OptionsPickerBuilder(
            getContext(),
            OnOptionsSelectListener { options1, options2, options3, v ->
                sourceTypeID = "${classList[options1].type_id}"
                // The picked name is also shown in tv_all and kept for preselection.
                subsidyRate = "${subList[options1]}"
                tv_all.text = subList[options1]
                mList.clear()
                count = 1
                // A new type changes both the totals and the list, so both are reloaded from page
                // 1.
                getBalanceSum()
                getBalanceDetailList()
            })
            .setDividerColor(Color.BLACK)
            .setTextColorCenter(Color.RED)
            .setContentTextSize(20)
            .setOutSideCancelable(false)
            .setSubmitColor(Color.parseColor("#FFD400"))
            .setCancelColor(Color.parseColor("#cccccc"))
            .build()
        // Single-column picker, because the second and third option lists are null.
        pvOptions.setNPicker(subList, null, null)
        // Moves the picker to the previously picked name.
        pvOptions.setSelectOptions(subList.indexOf(subsidyRate))
        pvOptions.show()
    }

    private fun getBalanceDetailList() {
        val params = OkClient.getParamsInstance().params
        params?.put("pageCount", "10")
        // Example: the third load-more sends pageIndex 3 with pageCount 10.
        params?.put("pageIndex", count)
        params?.put("direct", type)
        params?.put("sourceTypeID", sourceTypeID)
        // Only a first-page request opens a new generation, and later pages share it, so a
        // load-more reply arriving after a reset is dropped.
        if (count == 1) listGeneration++
        val generation = listGeneration
        val context = getContext()
        if (context != null) {
            params?.let {
                OkClient.getInstance()?.post(
                    it, "Financial/" + method, object : OkClient.EntityCallBack<NewServiceModel>(
                        method, context, NewServiceModel::class.java
                    ) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            // Drops the response if a reset happened after this request was sent.
                            if (generation != listGeneration) return
                            if (response!!.body() != null) {
                                if ("1" == response.body().status) {
                                    val result = EncryptUtil.httpdecrypt(response.body().data)
                                    val resList: MutableList<BalanceDetailModel> =
                                        Gson().fromJson(result, Array<BalanceDetailModel>::class.java).toMutableList()
                                    mList.addAll(resList)
                                    // Example: 10 rows keeps start true, while 7 rows sets it
                                    // false so the next load-more calls loadMoreEnd.
                                    start = resList.size == 10
                                    walletDetailAdapter.setList(mList)

                                } else count = walletDetailAdapter.loadMoreModule.failPage(count)
                            } else count = walletDetailAdapter.loadMoreModule.failPage(count)

                        }

                        override fun onError(response: Response<NewServiceModel>?) {
                            super.onError(response)
                            if (generation != listGeneration) return
                            // On a failure the page counter is replaced with whatever failPage
                            // returns for the current count.
                            count = walletDetailAdapter.loadMoreModule.failPage(count)
                        }
                    })
            }
        }
    }

    private fun getBalanceSum() {
        val params = OkClient.getParamsInstance().params
        params?.put("sourceTypeID", sourceTypeID)
        val context = getContext()
        if (context != null) {
            params?.let {
                OkClient.getInstance()?.post(
                    it, "Financial/" + method2, object : OkClient.EntityCallBack<NewServiceModel>(
                        method2, context, NewServiceModel::class.java
                    ) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            if (response!!.body() != null) {
                                if ("1" == response.body().status) {
                                    val result = EncryptUtil.httpdecrypt(response.body().data)
                                    val model = Gson().fromJson(
                                        result, BalanceDataModel::class.java
                                    )
                                    // Both totals are shown inside the tab labels, on a second
                                    // line under each label.
                                    tv_get.text = "获得\n"+model.sun_get
                                    tv_use.text = "使用\n"+model.sum_use
                                }
                            }

                        }
                    })
            }
        }
    }
    override fun initLayout() = R.layout.activity_shop_coupons_quota

}
