/*
 * Lists the user's orders page by page from Rebate/MyOrderTaobao, filtered by a status code chosen
 * with the tabs and by an optional search keyword. Every full reload (search, tab change,
 * OrderEvent) clears mList and sets count back to 1 before calling myOrderTaobao. Load-more only
 * increments count, so each new page is appended to what is already shown. Each successful
 * response is decrypted and parsed, fills the five summary totals, and hands the accumulated list
 * to the adapter.
 */
package com.example.gexiaotu.activity

import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager

import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.UserTbOrderListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.OrderEvent
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.TbOrderListModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.lzy.okgo.model.Response

import kotlinx.android.synthetic.main.activity_user_tb_order.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserTbOrderActivity : BaseActivity() {
    /**
     * Sent as TkStatus. It is empty for the first tab and is set in onTabSelected.
     */
    var type: String = ""
    /**
     * Sent as o_dh. It keeps the last non-empty search text, because an empty search returns
     * before it is assigned.
     */
    var keyword: String = ""
    /**
     * True when the last page came back full (10 items), which means another page may exist.
     * Load-more checks it before asking for more.
     */
    private var start = true
    /**
     * The 1-based page index sent as pageIndex.
     */
    private var count = 1
    private val mList = arrayListOf<TbOrderListModel.ResultListBean>()
    private var orderListAdapter = UserTbOrderListAdapter()
    override fun initLayout(): Int {
        return R.layout.activity_user_tb_order
    }

    override fun initData() {
        tv_title.text = "我的订单"
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = orderListAdapter
        orderListAdapter.setEmptyView(R.layout.tb_empty_layout)
        myOrderTaobao()
        initListener()
    }

    private fun initListener() {
        iv_back.setOnClickListener {
            finish()
        }
        tv_claim.setOnClickListener {
            startActivity(Intent(this, TbSearchOrderActivity::class.java))
        }
        tv_search.setOnClickListener {
            val s = et_search.text.toString()
            if (s.isEmpty()) {
                ToastUtil.showShort(context, "请输入搜索内容")
                return@setOnClickListener
            }
            keyword = s
            mList.clear()
            count = 1
            myOrderTaobao()
        }
        // A full last page requests the next index and a short one ends load-more. For example, 10
        // results on page 1 set start to true, so the next scroll asks for page 2; 7 results on
        // page 2 set start to false, so the next scroll calls loadMoreEnd.
        orderListAdapter.loadMoreModule.setOnLoadMoreListener {
            if (start) {
                count++
                myOrderTaobao()
            } else {
                orderListAdapter.loadMoreModule.loadMoreEnd(false)
            }
        }
        //设置监听器
        tl_tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            //选中某个Tab时被回调
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab or a position outside 0..3 leaves type unchanged, but the list is
                // still reloaded from page 1.
                when (tab?.position) {
                    0 -> {
                        type = ""
                    }
                    1 -> {
                        type = "12"
                    }
                    2 -> {
                        type = "3"
                    }
                    3 -> {
                        type = "13"
                    }
                }
                mList.clear()
                count = 1
                myOrderTaobao()
            }

            //当Tab再次被选中时，回调该方法
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            //当Tab不再被选中时，回调该方法
            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

        })
    }

    private fun myOrderTaobao() {
        loadingDialog?.show()
        // The params map comes from the shared params holder, and each call overwrites these four
        // keys.
        val map = OkClient.paramsInstance.params
        map?.put("pageCount", "10")
        map?.put("pageIndex",count)
        map?.put("TkStatus", type)
        map?.put("o_dh", keyword)
        context?.let { it ->
            map?.let { params ->
                OkClient.instance?.post2(params,"Rebate/MyOrderTaobao", object : OkClient.EntityCallBack<NewServiceModel>("MyOrderTaobao", it, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        loadingDialog?.dismiss()
                        val body = response!!.body()
                        body?.apply {
                            if ("1" == this.status) {
                                val decrypt = EncryptUtil.httpdecrypt(this.data)
                                val parseObject = Gson().fromJson(decrypt, TbOrderListModel::class.java)
                                parseObject.apply {
                                    tv_day_money1.text = this.total_amount
                                    tv_day_money2.text = this.total_tk
                                    tv_day_money3.text = this.total_tk_today
                                    tv_day_money4.text = this.total_tk_month
                                    tv_day_money5.text = this.total_tk_lastmonth
                                    this.resultList?.let {
                                        mList.addAll(it)
                                        // The full-page test uses the same size of 10 that
                                        // pageCount requests above.
                                        start = it.size == 10
                                    }
                                }
                                // The whole accumulated list is set each time, so earlier pages
                                // stay ahead of the newly appended ones.
                                orderListAdapter.setList(mList)
                            } else {
                                // On a status other than 1, count is replaced by what failPage
                                // returns for the load-more module. The same happens for a null
                                // body and for a network error.
                                count = orderListAdapter.loadMoreModule.failPage(count)
                            }
                        } ?: run { count = orderListAdapter.loadMoreModule.failPage(count) }
                    }

                    override fun onError(response: Response<NewServiceModel>?) {
                        super.onError(response)
                        count = orderListAdapter.loadMoreModule.failPage(count)
                    }
                })
            }
        }
    }

    /** 刷新列表 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: OrderEvent) {
        mList.clear()
        count = 1
        myOrderTaobao()
    }

    override fun onStart() {
        super.onStart()
        // onStart can run many times for one instance, and this check avoids a second
        // registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        //解除注册
        EventBus.getDefault().unregister(this)
    }
}
