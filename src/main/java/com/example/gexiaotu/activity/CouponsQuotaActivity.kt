/*
 * Shows a filterable, paged list of consumption or quota records beneath a summary of totals. On
 * start, it sends three separate requests: one for the sum, one for page one of the detail list
 * and one for the category list. The tab taps change `type`, and a picker choice changes
 * `sourceTypeID`. Each such change resets `count` to 1 and clears `mList` before fetching again.
 * Load-more raises `count` while `start` is true, and `listGeneration` tags each request so that
 * responses belonging to a replaced list are dropped.
 */
package com.example.gexiaotu.activity

import android.app.Activity
import android.content.Intent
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
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_coupons_quota.*

class CouponsQuotaActivity : BaseActivity(), View.OnClickListener {
    // Holds every page fetched so far for the current filter, and the whole list is passed to the
    // adapter again after each page.
    val mList = java.util.ArrayList<BalanceDetailModel>()
    // Filled only by `getConsumeType`, and the picker's row indices map straight onto it; until
    // that response arrives, the picker has no rows.
    val classList = java.util.ArrayList<QuotaClassModel>()
    var walletDetailAdapter= BalanceDetailAdapter()
    // Stays true while the last page came back with exactly 10 rows, the page size that is
    // requested; for example, 10 rows allows another page, while 7 ends loading more.
    var start = true
    // A page index sent as `pageIndex`, starting at 1 and reset to 1 whenever the tab or category
    // changes.
    private var count = 1
    // Raised each time a page-1 request goes out. For example, if a page-2 request is tagged G and
    // a tab switch then sends page 1 tagged G+1, the late page-2 reply no longer matches and is
    // ignored.
    private var listGeneration = 0
    // Sent as `direct`; the `tv_get` tab sets "1" and the `tv_use` tab sets "-1".
    private var type="1"
    private var method = ""
    private var method2 = ""
    // Holds the `type_id` of the picked category and is sent with both the list request and the
    // sum request.
    private var sourceTypeID=""
    // Holds the picked category's `type_name`, which is used to preselect that row when the picker
    // opens again.
    private var subsidyRate = ""

    override fun initLayout(): Int {
        return R.layout.activity_coupons_quota
    }

    override fun initData() {
        // These names form the endpoints as "UserInfo/" plus the name, and they also serve as the
        // callback tags.
        method = "GetConsumeList"
        method2 = "GetConsumeSum"
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter=walletDetailAdapter


        initListener()
        // The three requests run independently of each other, so the order in which their replies
        // arrive does not matter.
        getBalanceSum()
        getBalanceDetailList()
        getConsumeType()
    }

    private fun initListener() {
        iv_rule.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(
                    Intent(context, UserRuleDetailActivity::class.java)
                        .putExtra("code", "1334")
                )
            }
        })
        //加载更多
        walletDetailAdapter.loadMoreModule.setOnLoadMoreListener {
            if (start){
                // The page index is raised before the request goes out; if that page fails,
                // `count` is replaced by whatever `failPage` returns.
                count++
                getBalanceDetailList()
            }else{
                walletDetailAdapter.loadMoreModule.loadMoreEnd()
            }
        }


    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_re-> finish()
            R.id.btnRight -> {
                startActivity(Intent(context, UserHomeActivity::class.java).apply {
                    putExtra("statuCar", "2")
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                })
            }
            R.id.tv_get->{

                type="1"

                // Uses `context!!`, so this assumes the screen is still attached when the tab is
                // tapped.
                tv_get.setTextColor(ContextCompat.getColor(context!!,R.color.red_43))
                tv_use.setTextColor(ContextCompat.getColor(context!!,R.color.gray_999))
                // Resetting to page 1 also raises `listGeneration` inside `getBalanceDetailList`,
                // so any reply still pending for the old tab is discarded. The picked category
                // stays in force, and the sum is not fetched again because that request takes no
                // `direct` value.
                count=1
                mList.clear()
                getBalanceDetailList()
            }
            R.id.tv_use->{
                type="-1"

                tv_use.setTextColor(ContextCompat.getColor(context!!,R.color.red_43))

                tv_get.setTextColor(ContextCompat.getColor(context!!,R.color.gray_999))
                count=1
                mList.clear()
                getBalanceDetailList()
            }
            R.id.tv_all->{
                showPicker()
            }


        }
    }




    private fun getConsumeType(){
        //封装请求参数
        val params = OkClient.getParamsInstance().getParams()
        if (context  !=null){
            if (params != null) {
                OkClient.getInstance()?.post2(
                    params,
                    "UserInfo/GetConsumeType",
                    object : OkClient.EntityCallBack<NewServiceModel>(
                        "GetConsumeType",
                        context as Activity, NewServiceModel::class.java
                    ) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            val newServiceModel = response!!.body()
                            if (newServiceModel?.status == "1") {
                                // The payload arrives encrypted; it is decrypted first and then
                                // parsed as a JSON array of categories.
                                val data = EncryptUtil.httpdecrypt(newServiceModel?.data)
                                val gson = Gson()
                                val newsBeanList = gson.fromJson(
                                    data,
                                    Array<QuotaClassModel>::class.java
                                ).toMutableList()
                                classList.addAll(newsBeanList)
                            }
                        }
                    })
            }
        }
    }



    private fun showPicker() {
        val subList = ArrayList<String>()
        var size = classList.size
        // Builds the labels in the same order as `classList`, so the picker's `options1` indexes
        // both lists alike.
        for (item in 0 until size) {
            subList.add(classList[item].type_name.toString())
        }
        val pvOptions = OptionsPickerBuilder(context,
                object : OnOptionsSelectListener {
                    override fun onOptionsSelect(
                        options1: Int,
                        options2: Int,
                        options3: Int,
                        v: View?
                    ) {
                        // Guards against an index outside `classList`, such as a pick made while
                        // the list is still empty.
                        if (options1 !in classList.indices) return
                        sourceTypeID=classList[options1].type_id.toString()

                        subsidyRate = subList[options1]
                        tv_all.setText(subList[options1])
                        mList.clear()
                        count=1
                        // The sum is refreshed as well as the list because both requests filter on
                        // `sourceTypeID`.
                        getBalanceSum()
                        getBalanceDetailList()
                    }
                })

                .setDividerColor(Color.BLACK).setTextColorCenter(Color.RED)
                .setContentTextSize(20).setOutSideCancelable(false)
                .setSubmitColor(Color.parseColor("#FFD400"))
                .setCancelColor(Color.parseColor("#cccccc"))
                .build<String>()

        pvOptions.setNPicker(subList, null, null)
        // If the stored name is not among the labels, `indexOf` gives -1.
        pvOptions.setSelectOptions(subList.indexOf(subsidyRate))
        pvOptions.show()
    }


    private fun getBalanceDetailList(){
//封装请求参数
        val params = OkClient.getParamsInstance().getParams()
        // The value 10 here must match the size check on `start` below, or paging would stop early
        // or never stop.
        params?.put("pageCount", "10")
        params?.put("pageIndex", count)
        params?.put("direct", type)
        params?.put("sourceTypeID", sourceTypeID)
        // Only a fresh first page begins a new generation, while later pages keep the current one;
        // the value is captured before the callback runs.
        if (count == 1) listGeneration++
        val generation = listGeneration
        if (context  !=null){
            if (params != null) {
                OkClient.getInstance()?.post2(
                    params,
                    "UserInfo/"+ method,
                    object : OkClient.EntityCallBack<NewServiceModel>(
                        method,
                        context as Activity, NewServiceModel::class.java
                    ) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            // Ignores any reply that belongs to a list that has since been reset.
                            if (generation != listGeneration) return
                            val newServiceModel = response!!.body()
                            // On a status other than "1", the page index is rolled through
                            // `failPage`, just as it is on a network error.
                            if (newServiceModel?.status == "1") {
                                val data = EncryptUtil.httpdecrypt(newServiceModel?.data)
                                val gson = Gson()
                                val newsBeanList = gson.fromJson(
                                    data,
                                    Array<BalanceDetailModel>::class.java
                                ).toMutableList()
                                mList.addAll(newsBeanList)
                                // A short page means there is no more data, so the next load-more
                                // call ends loading instead of fetching.
                                start = newsBeanList.size == 10
                                walletDetailAdapter.setList(mList)
                            } else count = walletDetailAdapter.loadMoreModule.failPage(count)
                        }

                        override fun onError(response: Response<NewServiceModel>?) {
                            super.onError(response)
                            if (generation != listGeneration) return
                            // A stale error is ignored as well, so it cannot change the page index
                            // of the newer list.
                            count = walletDetailAdapter.loadMoreModule.failPage(count)
                        }
                    })
            }
        }
    }

    private fun getBalanceSum(){
//封装请求参数
        val params = OkClient.getParamsInstance().getParams()
        // Only the category filter applies here; the sum request never sends the tab's `direct`
        // value.
        params?.put("sourceTypeID", sourceTypeID)
        if (context  !=null){
            if (params != null) {
                OkClient.getInstance()?.post2(
                    params,
                    "UserInfo/"+ method2,
                    object : OkClient.EntityCallBack<NewServiceModel>(
                        method2,
                        context as Activity, NewServiceModel::class.java
                    ) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            val newServiceModel = response!!.body()
                            if (newServiceModel?.status == "1") {
                                val data = EncryptUtil.httpdecrypt(newServiceModel?.data)
                                val gson = Gson()
                                val newsBeanList = gson.fromJson(
                                    data,
                                    BalanceDataModel::class.java
                                )
                                // The summary fills the header, and the two tab labels each show
                                // their caption and total on two lines.
                                tv_money.text=newsBeanList.consume_sum
                                tv_get.text="获得\n"+ newsBeanList.sun_get
                                tv_use.text="使用\n"+newsBeanList.sum_use

                            }
                        }
                    })
            }
        }
    }


}
