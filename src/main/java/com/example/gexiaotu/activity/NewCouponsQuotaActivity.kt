/*
 * Shows a paged list of balance entries with received and used totals, filtered by direction tab
 * and by a reward type picked from a list. initData fires three separate POSTs: the totals, the
 * first page of entries, and the type dictionary that fills classList for showPicker. Each reply's
 * data is decrypted with EncryptUtil and parsed with Gson. Any filter change resets count to 1 and
 * clears mList before reloading. listGen lets replies to an older first-page request drop
 * themselves.
 */
package com.example.gexiaotu.activity

import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.BalanceDetailAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.BalanceDataModel
import com.example.gexiaotu.model.BalanceDetailModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.QuotaClassModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient.Companion.instance
import com.example.gexiaotu.myUtils.okgo.OkClient.Companion.paramsInstance
import com.example.gexiaotu.myUtils.okgo.OkClient.EntityCallBack
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_shop_coupons_quota.*

class NewCouponsQuotaActivity : BaseActivity(), View.OnClickListener {


    override fun initLayout(): Int {
        return R.layout.activity_shop_coupons_quota
    }

    // Holds rows from every page loaded so far, and the whole list is handed to the adapter after
    // each successful page.
    val mList = ArrayList<BalanceDetailModel>()
    var walletDetailAdapter = BalanceDetailAdapter()
    // Stays true only while the last page came back with exactly 10 rows, and the load-more
    // listener checks it to decide whether to keep paging.
    var start = true
    // Holds the page index sent as pageIndex, starting at 1.
    private var count = 1
    // Goes up each time a page-1 request is sent. For example, tapping tv_get and then tv_use
    // makes generations 1 and 2, so the reply carrying gen 1 returns early instead of adding old
    // rows to the new list.
    private var listGen = 0
    // Sent as direct: tv_get sets "1" and tv_use sets "-1".
    private var type = "1"
    private var method = ""
    private var method2 = ""
    // Set from the picker and sent by both the list and totals requests.
    private var sourceTypeID = ""
    // Holds the display name of the chosen type, which is used to preselect the picker row.
    private var subsidyRate = ""
    // Filled only when getConsumeType's reply arrives, so the picker is empty until then.
    val classList = ArrayList<QuotaClassModel>()
    override fun initData() {
        // These names must be set before the requests below, because the URL "Financial/$method"
        // and the callback tag are built from them.
        method = "GetVoucherShopDetailList"
        method2 = "GetVoucherShopSum"
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = walletDetailAdapter
        initListener()
        getBalanceSum()
        getBalanceDetailList()
        getConsumeType()
    }

    private fun initListener() {
        // Scrolling to the end asks for the next page only while start is true; otherwise it marks
        // the list as ended.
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
            R.id.ib_back -> {
                finish()
            }
            R.id.tv_get -> {
                type = "1"
                tv_get.setTextColor(ContextCompat.getColor(context!!, R.color.red_43))
                tv_use.setTextColor(ContextCompat.getColor(context!!, R.color.gray_999))
                count = 1
                // The list is cleared before the request so the new page 1 does not add to rows
                // from the other direction.
                mList.clear()
                getBalanceDetailList()
            }
            R.id.tv_use -> {
                type = "-1"
                tv_use.setTextColor(ContextCompat.getColor(context!!, R.color.red_43))
                tv_get.setTextColor(ContextCompat.getColor(context!!, R.color.gray_999))
                count = 1
                mList.clear()
                getBalanceDetailList()
            }
            R.id.tv_all -> {
                showPicker()
            }
        }
    }

    private fun getConsumeType() {
        // If params, context or the client are missing, it returns with no retry, so classList
        // stays empty.
        val params = paramsInstance.params ?: return
        val context = context ?: return
        if (instance == null) return
        instance!!.post(params, "Financial/ShopRewardTypeDict",
            object :
                EntityCallBack<NewServiceModel?>("ShopRewardTypeDict", context, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel?>) {
                    super.onSuccess(response)
                    val body: NewServiceModel = response.body() ?: return
                    //请求正确
                    if ("1" == body.status) {
                        //解密获取data
                        val decode = EncryptUtil.httpdecrypt(body.data)
                        val mTotal: MutableList<QuotaClassModel> = Gson().fromJson(decode, Array<QuotaClassModel>::class.java).toMutableList()
                        // Appends rather than replaces, so a second call would duplicate entries;
                        // only initData calls it.
                        classList.addAll(mTotal)
                    }
                }

            })
    }

    private fun showPicker() {
        // Names are added in classList order so the picker index options1 maps straight back to
        // classList.
        val subList = ArrayList<String>()
        for (i in classList.indices) {
            subList.add(classList[i].type_name.toString())
        }
        val pvOption = OptionsPickerBuilder(context, OnOptionsSelectListener { options1, _, _, _ ->
            if (options1 !in classList.indices) return@OnOptionsSelectListener
            sourceTypeID = classList[options1].type_id.toString()
            subsidyRate = subList[options1]
            tv_all.text = subList[options1]
            mList.clear()
            count = 1
            // The totals are fetched again because they depend on sourceTypeID, while the
            // direction tabs reload only the list.
            getBalanceSum()
            getBalanceDetailList()
        })
            .setDividerColor(Color.BLACK)
            .setTextColorCenter(Color.RED)
            .setContentTextSize(20)
            .setOutSideCancelable(false)
            .setSubmitColor(Color.parseColor("#FFD400"))
            .setCancelColor(Color.parseColor("#cccccc"))
            .build<Any>()
        pvOption.setNPicker(subList, null, null)
        // Preselects the earlier choice by matching its name within subList.
        pvOption.setSelectOptions(subList.indexOf(subsidyRate))
        pvOption.show()
    }

    private fun getBalanceDetailList() {
        val params = paramsInstance.params
        // A page size of 10 must match the size check that sets start on success.
        params?.put("pageCount", "10")
        params?.put("pageIndex", count)
        params?.put("direct", type)
        params?.put("sourceTypeID", sourceTypeID)
        val context = context ?: return
        if (params == null || instance == null) return
        // Only page 1 starts a new generation, so later pages of the same filter keep gen and are
        // accepted.
        if (count == 1) listGen++
        val gen = listGen
        instance!!.post(params, "Financial/$method",
            object : EntityCallBack<NewServiceModel?>(method, context, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel?>) {
                    super.onSuccess(response)
                    if (gen != listGen) return
                    val body: NewServiceModel = response.body() ?: return
                    //请求正确
                    if ("1" == body.status) {
                        //解密获取data
                        val decode = EncryptUtil.httpdecrypt(body.data)
                        val mTotal: MutableList<BalanceDetailModel> = Gson().fromJson(decode, Array<BalanceDetailModel>::class.java).toMutableList()
                        mList.addAll(mTotal)
                        // Example: 10 rows keep start true, while 7 rows set it false, so the next
                        // scroll calls loadMoreEnd.
                        start = mTotal.size == 10
                        walletDetailAdapter.setList(mList)
                        walletDetailAdapter.loadMoreModule.loadMoreComplete()
                    } else {
                        // When status is not "1", count is replaced by whatever failPage returns
                        // for the current page.
                        count = walletDetailAdapter.loadMoreModule.failPage(count)
                    }
                }

                override fun onError(response: Response<NewServiceModel?>?) {
                    super.onError(response)
                    if (gen != listGen) return
                    // Network errors get the same treatment, but only for the current generation.
                    count = walletDetailAdapter.loadMoreModule.failPage(count)
                }

            })
    }

    private fun getBalanceSum() {
        val params = paramsInstance.params
        // The totals depend only on sourceTypeID, not on type.
        params?.put("sourceTypeID", sourceTypeID)
        val context = context ?: return
        if (params == null || instance == null) return
        instance!!.post(params, "Financial/$method2",
            object : EntityCallBack<NewServiceModel?>(method2, context, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel?>) {
                    super.onSuccess(response)
                    val body: NewServiceModel = response.body() ?: return
                    //请求正确
                    if ("1" == body.status) {
                        //解密获取data
                        val decode = EncryptUtil.httpdecrypt(body.data)
                        val balanceDataModel: BalanceDataModel = Gson().fromJson(decode, BalanceDataModel::class.java)
                        // Writes the total under the caption on the tab labels themselves, using a
                        // newline.
                        tv_get.text = "获得\n" + balanceDataModel.sun_get
                        tv_use.text = "使用\n" + balanceDataModel.sum_use
                    }
                }

            })
    }

}
