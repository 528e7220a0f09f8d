/*
 * Shows a user's exclusive-credit total, the amount and time of their next due credit, and a paged
 * list that can be sorted by amount. The list fetch reads the shared page counter and the sort
 * fields, which the load-more handler and the sort toggle change before calling it again. Every
 * response is decrypted with EncryptUtil and then parsed by Gson. Each page is appended to mList,
 * and the adapter is handed that same list again.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.ExclusiveListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.AloneTotalModel
import com.example.gexiaotu.model.ExclusiveListModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_exclusive.*

class ExclusiveActivity : BaseActivity() {
    // Holds every page loaded so far. Item clicks index into this list by position, so it must
    // always match what the adapter shows.
    val mList = ArrayList<ExclusiveListModel>()
    var mAdapter = ExclusiveListAdapter()
    // True only while the last page came back full with 10 rows. Load-more asks for another page
    // only while this is true.
    var start = true
    // The 1-based page number sent as pageIndex.
    private var count = 1
    private var colType = "amount"
    private var sort = "desc"
    override fun initData() {
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = mAdapter

        getAloneTotal()
        getShopAloneList()

        initListener()
    }
    private fun initListener() {
        iv_back.setOnClickListener{
            finish()
        }
        tv_detail.setOnClickListener {
            startActivity(Intent(context,UserBalanceDetailActivity::class.java).putExtra("type","1"))
        }
        iv_rule.setOnClickListener {
            startActivity(Intent(context,UserRuleDetailActivity::class.java).putExtra("code","1343"))
        }
        ll_amount.setOnClickListener{
            colType = "amount"
            // Each tap flips the sort direction. From the initial desc, the first tap gives asc.
            sort = if (sort =="desc") "asc" else "desc"
            iv_amount.setImageResource(if (sort =="desc") R.mipmap.sort_desc else R.mipmap.sort_asc)
            // Sorting restarts from page 1 with an empty list, so rows from the old order never
            // mix with the new order.
            count = 1
            mList.clear()
            mAdapter.setList(mList)
            getShopAloneList()
        }
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            if (start){
                // The counter is raised before the request. If the request fails, count is
                // replaced with the result of failPage.
                count ++
                getShopAloneList()
            }else{
                mAdapter.loadMoreModule.loadMoreEnd()
            }
        }
        mAdapter.setOnItemClickListener { adapter, view, i ->
            startActivity(Intent(context,ShopExclusiveActivity::class.java).putExtra("id",mList[i].s_id))
        }
    }
    /**
     * 获取专属列表
     */
    private fun getShopAloneList() {
        loadingDialog?.show()
        val params = OkClient.getParamsInstance().params
        params?.put("pageCount","10")
        params?.put("pageIndex",count)
        params?.put("colType",colType)
        params?.put("sort",sort)
        val mActivity = context
        // Without a context or params, the method returns before any request is sent.
        if (mActivity == null || params == null)return
        OkClient.getInstance()?.post2(params, "UserInfo/GetShopAloneList",object : OkClient.EntityCallBack<NewServiceModel>("GetShopAloneList",mActivity,NewServiceModel::class.java){
            override fun onSuccess(response: Response<NewServiceModel>) {
                super.onSuccess(response)
                loadingDialog?.dismiss()
                val model = response.body()
                if (model == null || "1" != model.status) {
                    count = mAdapter.loadMoreModule.failPage(count)
                    return
                }
                val decrypt = EncryptUtil.httpdecrypt(model.data)
                val list = Gson().fromJson(decrypt, Array<ExclusiveListModel>::class.java).toMutableList()
                mList.addAll(list)
                // For example, a page of 10 rows keeps start true. A page of 7 sets it false, so
                // the next load-more ends loading instead.
                start = list.size == 10
                mAdapter.setList(mList)
            }

            override fun onError(response: Response<NewServiceModel>?) {
                super.onError(response)
                count = mAdapter.loadMoreModule.failPage(count)
            }
        })
    }

    /**
     * 专属总金额和到期时间
     */
    private fun getAloneTotal() {
        val params = OkClient.getParamsInstance().params
        val mActivity = context
        if (mActivity == null || params == null)return
        OkClient.getInstance()?.post2(params, "UserInfo/GetAloneTotal",object : OkClient.EntityCallBack<NewServiceModel>("GetAloneTotal",mActivity,NewServiceModel::class.java){
            override fun onSuccess(response: Response<NewServiceModel>) {
                super.onSuccess(response)
                val model = response.body()
                if (model == null || "1" != model.status)return
                val decrypt = EncryptUtil.httpdecrypt(model.data)
                val bean = Gson().fromJson(decrypt, AloneTotalModel::class.java)
                tv_money.text = bean.alone_total
                // The dots are removed and then each character is checked. "0.00" becomes "000",
                // which leaves flag true. "5.00" becomes "500", and its first character sets flag
                // false.
                val last_dueamount = bean.last_dueamount!!.replace(".", "")
                var flag = true
                for (i in last_dueamount.indices) {
                    if (last_dueamount[i] == '0') {
                        flag = true
                        continue
                    }
                    flag = false
                    break
                }
                // An all-zero amount hides the bottom bar. Any other amount shows the amount with
                // its label and the due time.
                if (flag)ll_bottom.visibility = View.INVISIBLE
                else{
                    tv_get.text = bean.last_dueamount+"专属额度"
                    tv_time.text = bean.last_duetime
                }
            }
        })
    }

    override fun initLayout(): Int {
        return R.layout.activity_exclusive
    }
}
