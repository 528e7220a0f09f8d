/*
 * Shows a paged coupon list with received and used totals, and lets the user open a coupon's code
 * screen or detail screen, or switch a coupon between stopped and active. initData wires the
 * buttons and the RecyclerView, then starts the totals request and the first page request, and
 * load-more fetches each further page. The fields count, start and mList are shared by every
 * request callback. A successful stop or enable, or a CouponsEvent received through EventBus,
 * resets count to 1, clears mList and reloads page one. Each response's data string is decrypted
 * with EncryptUtil and parsed with Gson.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.CouponsListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.CouponsEvent
import com.example.gexiaotu.model.CouponsListModel
import com.example.gexiaotu.model.CouponsUseModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.SoftHideKeyBoardUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.ViewUtils
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_coupons.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CouponsActivity : BaseActivity() {

    /**
     * The 1-based page number sent as pageIndex; when a page request fails it is replaced by the
     * value failPage returns.
     */
    var count = 1
    /**
     * True while the last page came back with exactly 10 items; load-more asks for another page
     * only while this holds.
     */
    var start = true
    
    /**
     * Holds every page loaded so far; item-click positions index straight into it, so it must
     * match what the adapter shows.
     */
    var mList = ArrayList<CouponsListModel>()
    var mAdapter = CouponsListAdapter()

    override fun initData() {
        SoftHideKeyBoardUtil.assistActivity(this)
        
        iv_back.setOnClickListener {
            finish()
        }
        
        btn_add.setOnClickListener {
            startActivity(Intent(getContext(), AddCouponsActivity::class.java))
        }
        
        tv_right.setOnClickListener {
            startActivity(Intent(getContext(), CouponsRecordListActivity::class.java))
        }

        recycler.layoutManager = LinearLayoutManager(getContext())
        recycler.adapter = mAdapter
        
        // The two requests run independently, and their callbacks can arrive in either order.
        getVoucherUsage()
        getVoucherList()

        initListener()
    }

    private fun initListener() {
        
        // Example: page 2 returned 10 items, so start is true, count becomes 3 and page 3 is
        // requested; if page 3 then returns 7 items, start becomes false and the next load-more
        // calls loadMoreEnd(false) instead.
        mAdapter.loadMoreModule.setOnLoadMoreListener { 
            if (start) {
                count ++
                getVoucherList()
            } else {
                mAdapter.loadMoreModule.loadMoreEnd(false)
            }
        }
        
        // Only views registered here reach the child-click listener below.
        mAdapter.addChildClickViewIds(R.id.tv_look)
        mAdapter.addChildClickViewIds(R.id.btn_stop)
        mAdapter.addChildClickViewIds(R.id.btn_show)
        mAdapter.setOnItemChildClickListener { adapter, view, i ->
            when (view.id) {
                
                R.id.btn_show -> {
                    // 跳转到优惠券核销的页面
                    startActivity(
                        Intent(getContext(), CouponsCodeActivity::class.java)
                            .putExtra("bean", mList[i])
                    )
                }
                
                R.id.tv_look -> {
                    // 跳转到优惠券详情的页面
                    startActivity(
                        Intent(
                            getContext(),
                            CouponsDetailActivity::class.java
                        ).putExtra("id", mList[i].id)
                    )
                }
                
                // The dialog asks to stop the coupon when stopflag is "0" and to enable it
                // otherwise; the same check decides which request is sent on confirm.
                R.id.btn_stop -> {
                    ViewUtils.showTipsDialog(
                        getContext(),
                        true,
                        "确定要" + if (mList[i].stopflag == "0") {
                            "停用"
                        } else {
                            " 启用"
                        } + "此优惠券吗",
                        object : ViewUtils.OnTipsDialogClickCallback {
                            override fun clickOk() {
                                // mList[i] is read again when OK is pressed, so it uses whatever
                                // the list holds at that moment.
                                if (mList[i].stopflag == "0") {
                                    deleteVoucher(mList[i].id.toString())
                                } else {
                                    reuseVoucher(mList[i].id.toString())
                                }
                            }
                        })
                }
            }
        }
        
    }
    
    // 启用这个优惠券
    fun reuseVoucher(id: String) {
        // Params come from OkClient's shared params instance; the request is sent only when both
        // params and the context are non-null.
        val params = OkClient.getParamsInstance().params
        params?.put("id", id)

        val context = getContext()
        if (context != null && params != null) {

            OkClient.getInstance()?.post(params, 
                "DtShop/ReuseVoucher", object : 
                    OkClient.EntityCallBack<NewServiceModel>(
                        "ReuseVoucher", context,
                        NewServiceModel::class.java
                    ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)

                        if (response!!.body() != null) {

                            val bean: NewServiceModel? = response.body()

                            // Only status "1" counts as success; any other status shows nothing
                            // and leaves the list unchanged.
                            if (bean != null && bean?.status == "1") {

                                ToastUtil.showShort(getContext(), "启用成功")

                                // Resetting to page 1 and reloading makes the changed stopflag
                                // visible, because the list is rebuilt from the server.
                                count = 1
                                mList.clear()
                                // Passing the cleared list empties the view before the reload
                                // fills it again.
                                mAdapter.setList(mList)
                                getVoucherList()
                            }
                        }
                    }
                })

        }
    }

    // 停用当前的这个优惠券
    fun deleteVoucher(id: String) {
        val params = OkClient.getParamsInstance().params
        params?.put("id", id)

        val context = getContext()
        if (context != null && params != null) {

            OkClient.getInstance()?.post(params, 
                "DtShop/DeleteVoucher", object : 
                    OkClient.EntityCallBack<NewServiceModel>(
                        "DeleteVoucher", context,
                        NewServiceModel::class.java
                    ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)

                        if (response!!.body() != null) {

                            val bean: NewServiceModel? = response.body()

                            if (bean != null && bean?.status == "1") {

                                // Success handling is the same as in reuseVoucher, except for the
                                // toast text.
                                ToastUtil.showShort(getContext(), "停用成功")

                                count = 1
                                mList.clear()
                                mAdapter.setList(mList)
                                getVoucherList()

                            }
                        }
                    }
                })

        }
    }

    // 优惠券领取和使用的数量
    private fun getVoucherUsage() {
        val params = OkClient.getParamsInstance().params

        val context = getContext()
        if (context != null && params != null) {

            OkClient.getInstance()?.post(params, 
                "DtShop/GetVoucherUsage", object : 
                    OkClient.EntityCallBack<NewServiceModel>(
                        "GetVoucherUsage", context,
                        NewServiceModel::class.java
                    ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)

                        if (response!!.body() != null) {

                            val bean: NewServiceModel? = response.body()

                            // The decrypted data is parsed as a CouponsUseModel, whose nums_get
                            // and nums_use fill the received and used counters.
                            if (bean != null && bean?.status == "1") {

                                val data = bean.data
                                
                                val model = EncryptUtil.httpdecrypt(data)
                                
                                val entity: CouponsUseModel = Gson().fromJson(
                                    model, CouponsUseModel::class.java
                                )
                                
                                val tvGet = findViewById<TextView>(R.id.tv_get)
                                tvGet.text = entity.nums_get
                                
                                val tvUse = findViewById<TextView>(R.id.tv_use)
                                tvUse.text = entity.nums_use

                            }
                        }
                    }
                })

        }
    }

    // 列表
    fun getVoucherList() {
        val params = OkClient.getParamsInstance().params
        // The page size of "10" must match the size check below, or the end of the list would be
        // detected wrongly.
        params?.put("pageIndex", count)
        params?.put("pageCount", "10")

        val context = getContext()
        if (context != null && params != null) {

            OkClient.getInstance()?.post(params, 
                "DtShop/GetVoucherList", object : 
                    OkClient.EntityCallBack<NewServiceModel>(
                        "GetVoucherList", context,
                        NewServiceModel::class.java
                    ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)

                        if (response!!.body() != null) {

                            val bean: NewServiceModel? = response.body()

                            if (bean != null && bean?.status == "1") {

                                val data = bean.data

                                val model = EncryptUtil.httpdecrypt(data)

                                // The decrypted data is parsed as a JSON array of coupons.
                                val entity: Array<CouponsListModel> = Gson().fromJson(
                                    model, Array<CouponsListModel>::class.java
                                )

                                var entityList: MutableList<CouponsListModel> = 
                                    entity.toMutableList()

                                // A page with fewer than 10 items marks the end; a last page of
                                // exactly 10 needs one more, empty request before load-more stops.
                                start = entityList.size == 10

                                // New items are appended, and the whole accumulated list is handed
                                // to the adapter.
                                mList.addAll(entityList)

                                mAdapter.setList(mList)

                            } else {
                                // A non-"1" status, a null body and onError all go through
                                // failPage, so count is not left pointing at a page that never
                                // loaded.
                                count = mAdapter.loadMoreModule.failPage(count)
                            }
                        } else {
                            count = mAdapter.loadMoreModule.failPage(count)
                        }
                    }

                    override fun onError(response: Response<NewServiceModel>?) {
                        super.onError(response)
                        count = mAdapter.loadMoreModule.failPage(count)
                    }
                })

        }
    }
    
    /**
     * Runs on the main thread because it changes the adapter; this is how other screens ask this
     * list to reload from page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CouponsEvent) {
        count = 1
        mList.clear()
        mAdapter.setList(mList)
        getVoucherList()
    }

    override fun onStart() {
        super.onStart()
        // onStart can run many times during the activity's life, so the check avoids registering
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering only in onDestroy keeps events arriving while the activity is stopped,
        // such as while another screen is in front.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Supplies the layout resource for this screen.
     */
    override fun initLayout(): Int {
        return R.layout.activity_coupons
    }
}
