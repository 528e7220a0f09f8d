/*
 * Shows a shop's reward quota ledger: the totals gained and used, and a paged list of entries
 * filtered by direction and by a source type picked from a dictionary. initData fires three
 * independent requests (totals, first page, type dictionary) whose replies may land in any order.
 * The tab clicks, the picker and load-more all share mList, count, type and sourceTypeID, and each
 * change resets or advances paging before calling getBalanceDetailList. listGeneration lets
 * replies for an abandoned list be dropped so rows from two filters never mix.
 */
package com.example.gexiaotu.activity

import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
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

/**
 * 店铺优惠券额度
 */
class ShopCouponsQuotaActivity : BaseActivity(), View.OnClickListener {

    // Holds every page fetched for the current filter; it is cleared before a restart at page 1,
    // and the whole list is handed to the adapter after each page.
    private val mList: MutableList<BalanceDetailModel> = mutableListOf()
    // Filled once by getConsumeType; until that reply arrives the picker opens with no options.
    private val classList: MutableList<QuotaClassModel> = mutableListOf()
    private var walletDetailAdapter = BalanceDetailAdapter()
    // True while the last page came back full (10 rows), which is the only case where load-more
    // asks for another page.
    var start: Boolean = true
    // 1-based page index sent as pageIndex; a value of 1 marks a fresh list.
    private var count = 1
    // Bumped each time a list restarts at page 1, so replies for an earlier list can be ignored.
    private var listGeneration = 0
    // Sent as direct with every detail request; getBalanceSum does not send it, so the totals do
    // not change with the tab.
    private var type = "1" // 1获得，-1使用
    // Endpoint names set in initData, used both in the "UserInfo/..." path and as the callback
    // tag.
    private var method = ""
    private var method2: String = ""
    // Empty until a category is picked; sent with both the detail and the sum requests.
    private var sourceTypeID = ""
    // Display name of the picked category, used only to preselect it when the picker reopens.
    private var subsidyRate = ""

    override fun initData() {

        // These must be set before the first request, because the URLs are built from them.
        method = "ShopRewardDetailByType"
        method2 = "ShopRewardSumByType"
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = walletDetailAdapter

        initListener()
        getBalanceSum()
        getBalanceDetailList()
        getConsumeType()
    }

    private fun initListener() {

        // Example: a page of 10 rows leaves start true, so count goes 1 to 2 and page 2 is
        // fetched; a page of 7 ends loading.
        walletDetailAdapter.loadMoreModule.setOnLoadMoreListener {
            if (start) {
                count++
                getBalanceDetailList()
            } else {
                walletDetailAdapter.loadMoreModule.loadMoreEnd()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                finish()
            }

            R.id.tv_sort -> {
                //分类赛选
                showPicker()
            }

            R.id.tv_get -> {
                type = "1"
                tv_get.setTextColor(ContextCompat.getColor(context!!, R.color.red_43))
                tv_use.setTextColor(ContextCompat.getColor(context!!, R.color.gray_999))
                // Resetting count to 1 makes getBalanceDetailList bump listGeneration, so a late
                // reply for the other tab is ignored.
                count = 1;
                // The adapter keeps showing the old rows until the new page's reply calls setList.
                mList.clear()
                getBalanceDetailList()
            }

            R.id.tv_use -> {
                type = "-1"
                tv_use.setTextColor(ContextCompat.getColor(context!!, R.color.red_43))
                tv_get.setTextColor(ContextCompat.getColor(context!!, R.color.gray_999))
                count = 1;
                mList.clear()
                getBalanceDetailList()
            }
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_shop_coupons_quota
    }

    /**
     * 获取店铺补贴类型
     */
    private fun getConsumeType() {
        val params = OkClient.paramsInstance.params
        // Leaves quietly when there is no context; classList then stays empty.
        val context = context ?: return
        if (params == null) return
        OkClient.instance?.post2(
            params,
            "UserInfo/ShopRewardTypeDict",
            object : OkClient.EntityCallBack<NewServiceModel>(
                "ShopRewardTypeDict",
                context,
                NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val body = response!!.body()
                    if (body != null && "1" == body.status) {
                        val jsonData = EncryptUtil.httpdecrypt(body.data)
                        val classModelList = Gson().fromJson(
                            jsonData,
                            Array<QuotaClassModel>::class.java
                        ).toMutableList()
                        // Appends, so this relies on being called once, from initData.
                        classList.addAll(classModelList)
                    }
                }
            })
    }

    private fun showPicker() {
        // Names are built in the same order as classList, so one picker index addresses both
        // lists.
        val classIdList = mutableListOf<String>()
        for (i in classList.indices){
            classIdList.add(classList[i].type_name.toString())
        }
        val picker: OptionsPickerView<String> = OptionsPickerBuilder(context,
            object : OnOptionsSelectListener {
                override fun onOptionsSelect(
                    options1: Int,
                    options2: Int,
                    options3: Int,
                    v: View?
                ) {
                    // Guards against an index with no matching category, such as a selection made
                    // while classList is empty.
                    if (options1 !in classList.indices) return
                    sourceTypeID = classList[options1].type_id.toString()
                    subsidyRate = classIdList[options1]
                    tv_all.text = classIdList[options1]
                    mList.clear()
                    count = 1
                    // Only the sum depends on sourceTypeID among the non-list requests, so it is
                    // re-fetched here but not on tab clicks.
                    getBalanceSum()
                    getBalanceDetailList()
                }

            })
            .setDividerColor(Color.BLACK)
            .setTextColorCenter(Color.RED)
            .setContentTextSize(20)
            .setOutSideCancelable(false)
            .setSubmitColor(Color.parseColor("#FFD400"))
            .setCancelColor(Color.parseColor("#cccccc"))
            .build()
        picker.setNPicker(classIdList,null,null)
        // indexOf gives -1 when nothing has been picked yet (subsidyRate empty) or the name is
        // absent.
        picker.setSelectOptions(classIdList.indexOf(subsidyRate))
        picker.show()
    }

    private fun getBalanceDetailList() {
        val params = OkClient.paramsInstance.params
        // The page size of 10 here must match the size check that sets start.
        params?.put("pageCount", "10")
        params?.put("pageIndex", count)
        params?.put("direct", type)
        params?.put("sourceTypeID", sourceTypeID)
        // Example: a tab click moves the generation from 2 to 3, and a page-2 request still in
        // flight captured 2, so its reply is discarded.
        if (count == 1) listGeneration++
        val generation = listGeneration

        val context = context ?: return
        if (params == null) return
        OkClient.instance?.post2(
            params,
            "UserInfo/$method",
            object : OkClient.EntityCallBack<NewServiceModel>(
                method,
                context,
                NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val body = response!!.body()
                    // The check comes before parsing, so a stale reply touches neither mList nor
                    // count.
                    if (generation != listGeneration) return
                    if (body != null && "1" == body.status) {
                        val jsonData = EncryptUtil.httpdecrypt(body.data)
                        val list = Gson().fromJson(
                            jsonData,
                            Array<BalanceDetailModel>::class.java
                        ).toMutableList()
                        mList.addAll(list)
                        // A short page, such as 4 rows, marks the end of the list.
                        start = list.size == 10
                        walletDetailAdapter.setList(mList)
                    } else count = walletDetailAdapter.loadMoreModule.failPage(count)
                }

                override fun onError(response: Response<NewServiceModel>?) {
                    super.onError(response)
                    // The error path drops stale replies the same way, so an old failure cannot
                    // alter the current count.
                    if (generation != listGeneration) return
                    count = walletDetailAdapter.loadMoreModule.failPage(count)
                }
            })
    }


    private fun getBalanceSum() {
        val params = OkClient.paramsInstance.params
        params?.put("sourceTypeID", sourceTypeID)
        val context = context ?: return
        if (params == null) return
        OkClient.instance?.post2(
            params,
            "UserInfo/$method2",
            object : OkClient.EntityCallBack<NewServiceModel>(
                method2,
                context,
                NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val body = response!!.body()
                    if (body != null && "1" == body.status) {
                        val jsonData = EncryptUtil.httpdecrypt(body.data)
                        val balanceDataModel =
                            Gson().fromJson(jsonData, BalanceDataModel::class.java)
                        // Each tab label shows its name on one line and the total on the next.
                        tv_get.text = "获得\n" + balanceDataModel.sun_get
                        tv_use.text = "使用\n" + balanceDataModel.sum_use
                    }
                }
            })
    }

}
