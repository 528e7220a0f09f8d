/*
 * Shows a paged financial detail list plus income and spending totals for the stored shop. The
 * intent extra "type" chooses one of four modes, and each mode names two "Financial/" endpoints:
 * method for the paged list and method2 for the totals. The list loads 10 rows per page; count is
 * the page index, and start records whether the last page was full. The All, Get and Use tabs set
 * the direct filter, reset paging and clear mList. They also bump requestGen, so that replies from
 * the old filter are discarded. The totals are fetched once and written into the Get and Use tab
 * labels.
 */
package com.example.gexiaotu.activity

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.ShopBalanceDetailAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.BalanceDataModel
import com.example.gexiaotu.model.BalanceDetailModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.StorageAppInfoUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_balance_detail.*

class BalanceDetailActivity : BaseActivity(),View.OnClickListener {

    /**
     * 变量
     */
    private var count = 1
    // Generation counter for list requests. For example, a request sent at gen 0 is answered after
    // a tab tap has raised gen to 1, so its callback sees 0 != 1 and returns without touching the
    // list or count.
    private var requestGen = 0
    private var type = ""// 空 全部  1 获得  -1 使用
    var walletDetailAdapter = ShopBalanceDetailAdapter()
    // Holds every page loaded for the current filter, and the whole list is passed to setList on
    // each load; tab clicks clear it.
    val mList = arrayListOf<BalanceDetailModel>()
    // True when the last page returned exactly 10 rows, so more may exist; the load-more listener
    // checks it before asking for another page.
    var start = true
    private var showType = ""
    private var method = ""
    private var method2 = ""

    override fun initLayout(): Int {
        return R.layout.activity_balance_detail
    }

    override fun initData() {
        // A missing extra becomes the string "null", which matches no branch, so the title and
        // both endpoint names keep their initial values.
        showType = intent.getStringExtra("type").toString()
        when(showType){
            "1"->{
                tv_title.text = "余额明细"
                method = "GetBalanceDetailList"
                method2 = "GetBalanceSum"
            }
            "2"->{
                tv_title.text = "消费券明细"
                method = "GetVoucherShopDetailList"
                method2 = "GetVoucherShopSum"
            }
            "3"->{
                tv_title.text = "积分明细"
                method = "GetJFShopDetailList"
                method2 = "GetJFShopSum"
            }
            "4"->{
                tv_title.text = "收支明细"
                method = "GetAloneDetails"
                method2 = "GetAlongDetailsSum"
            }
        }


        // 设置适配器
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = walletDetailAdapter
        // 监听
        initListener()
        // The totals and the first page are independent requests, and their replies may arrive in
        // either order.
        getBalanceSum()
        getBalanceDetailList()

    }

    /**
     * 初始化监听
     */
    private fun initListener(){
        // 加载更多监听
        walletDetailAdapter.loadMoreModule.setOnLoadMoreListener {
            // For example, if page 1 returned 10 rows, start is true and count becomes 2 before
            // the fetch; a short page makes start false, and the adapter is told loading has
            // ended.
            if (start) {
                count++
                getBalanceDetailList()
            } else {
                walletDetailAdapter.loadMoreModule.loadMoreEnd()
            }
        }

    }

    /**
     * 点击
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_back->finish()
            R.id.tv_all->{
                type = ""
                // A null context throws here. Each tab sets type, highlights itself, resets count
                // to 1, bumps requestGen and clears mList before fetching, so the new request
                // captures the new generation and starts from page 1.
                tv_all.setTextColor(ContextCompat.getColor(context ?: throw NullPointerException(),R.color.black_33))
                tv_get.setTextColor(ContextCompat.getColor(context ?: throw NullPointerException(),R.color.gray_999))
                tv_use.setTextColor(ContextCompat.getColor(context ?: throw NullPointerException(),R.color.gray_999))
                count = 1
                requestGen++
                mList.clear()
                getBalanceDetailList()
            }
            R.id.tv_get->{
                type = "1"
                tv_get.setTextColor(ContextCompat.getColor(context ?: throw NullPointerException(),R.color.black_33))
                tv_all.setTextColor(ContextCompat.getColor(context ?: throw NullPointerException(),R.color.gray_999))
                tv_use.setTextColor(ContextCompat.getColor(context ?: throw NullPointerException(),R.color.gray_999))
                count = 1
                requestGen++
                mList.clear()
                getBalanceDetailList()
            }
            R.id.tv_use->{
                type = "-1"
                tv_use.setTextColor(ContextCompat.getColor(context ?: throw NullPointerException(),R.color.black_33))
                tv_get.setTextColor(ContextCompat.getColor(context ?: throw NullPointerException(),R.color.gray_999))
                tv_all.setTextColor(ContextCompat.getColor(context ?: throw NullPointerException(),R.color.gray_999))
                count = 1
                requestGen++
                mList.clear()
                getBalanceDetailList()
            }
        }
    }

    /**
     * 获取明细列表
     */
    private fun getBalanceDetailList() {
        // Captured at send time and compared in both callbacks to detect replies that belong to an
        // earlier filter.
        val gen = requestGen
        val paramsInstance = OkClient.getParamsInstance()
        val params = paramsInstance.params
        if (params != null) {
            params.put("shop_id", StorageAppInfoUtil.getInfo("shop_id",context ?: throw NullPointerException()))// 店铺ID
        }
        if (params != null) {
            // The page size must match the 10 in the full-page check in onSuccess, or start would
            // be set wrongly.
            params.put("pageCount", "10")// 每页行数
        }
        if (params != null) {
            // count is 1-based; it is incremented by the load-more listener and reset to 1 on tab
            // changes.
            params.put("pageIndex", count)// 页码
        }
        if (params != null) {
            params.put("direct", type)// 空 全部  1 获得  -1 使用
        }

        val context = context
        if (context != null) {
            params?.let {
                val instance = OkClient.getInstance()
                // The endpoint is chosen per mode, and the same name is passed as the callback's
                // tag.
                instance?.post(it,"Financial/$method",object : OkClient.EntityCallBack<NewServiceModel>(method,context,NewServiceModel::class.java){
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        if (gen != requestGen) return
                        val body = response!!.body()
                        if (body != null) {
                            if ("1" == body.status) {
                                val decrypt = EncryptUtil.httpdecrypt(body.data)
                                // The decrypted data is a JSON array of rows, and each page is
                                // appended to mList rather than replacing it.
                                val d = Gson().fromJson(decrypt, Array<BalanceDetailModel>::class.java)
                                val mutableList = d.toMutableList()
                                mList.addAll(mutableList)
                                // 满一页说明可能还有更多
                                start = mutableList.size == 10
                                walletDetailAdapter.setList(mList)
                            }
                        }
                        // A null body or any status other than "1" hands count to failPage and
                        // stores its return value as the page index.
                        if (body?.status != "1") count = walletDetailAdapter.loadMoreModule.failPage(count)
                    }

                    override fun onError(response: Response<NewServiceModel>?) {
                        super.onError(response)
                        if (gen != requestGen) return
                        // A network error is handled the same way as a failed status, unless the
                        // reply is stale.
                        count = walletDetailAdapter.loadMoreModule.failPage(count)
                    }
                })
            }
        }
    }

    /**
     * 获取汇总信息
     */
    private fun getBalanceSum(){
        // Fetched only once from initData and not checked against requestGen, so switching tabs
        // does not reload the totals.
        val paramsInstance = OkClient.getParamsInstance()
        val params = paramsInstance.params
        if (params != null) {
            params.put("shop_id", StorageAppInfoUtil.getInfo("shop_id",context ?: throw NullPointerException()))// 店铺ID
        }
        val context = context
        if (context != null) {
            params?.let {
                val instance = OkClient.getInstance()
                instance?.post(it,"Financial/$method2",object : OkClient.EntityCallBack<NewServiceModel>(method2,context,NewServiceModel::class.java){
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val body = response!!.body()
                        if (body != null) {
                            if ("1" == body.status) {
                                val fromJson = Gson().fromJson(EncryptUtil.httpdecrypt(body.data), BalanceDataModel::class.java)
                                // The reply overwrites the Get and Use tab labels with the
                                // caption, a line break and the total, using the sun_get and
                                // sum_use fields as named in BalanceDataModel.
                                tv_get.text = "获得\n${fromJson.sun_get}"
                                tv_use.text = "使用\n${fromJson.sum_use}"
                            }
                        }
                    }
                })
            }
        }
    }
}
