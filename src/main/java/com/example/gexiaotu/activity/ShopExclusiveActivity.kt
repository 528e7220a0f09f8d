/*
 * Shows the quota a user holds at one shop, given by the "id" extra, as a paged list that can be
 * filtered by status, under a header with shop totals. initData attaches the adapter, then selects
 * the "all" filter and fetches the summary. updateUI is the single entry point for a filter
 * change. It restyles the tabs, resets the page counter and the shared mList, and requests page 1.
 * Load-more requests the next page through getShopAloneItem while start stays true. A
 * TransferEvent reloads the first page and the summary together.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.ShopAloneAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.TransferEvent
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.ShopAloneItemModel
import com.example.gexiaotu.model.ShopAloneModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_merchant_quota.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

//拥有该商家麦额度
class ShopExclusiveActivity : BaseActivity(), View.OnClickListener {

    /**
     * Accumulates every page loaded for the current filter. It is handed to the adapter with
     * setList and indexed by position in the give-button handler, so its order must match the rows
     * shown.
     */
    val mList = ArrayList<ShopAloneItemModel>()
    var mAdapter = ShopAloneAdapter()
    /**
     * Stays true while the last page came back full (10 rows). Load-more asks for another page
     * only while it holds.
     */
    var start = true
    /**
     * 1-based page number sent as pageIndex. It is reset to 1 whenever the list is rebuilt.
     */
    private var count = 1
    /**
     * Status filter sent with every page request. updateUI sets it, so load-more keeps the filter
     * the user picked.
     */
    private var o_zt = ""

    override fun initData() {
        recycler.layoutManager = LinearLayoutManager(getContext())
        recycler.adapter = mAdapter
        // An empty type selects the "all" tab and also starts the first page request.
        updateUI("")
        getShopAloneSum()
        initListener()
    }

    private fun initListener() {
        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        //跳转商品
        ll_next.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(
                    Intent(getContext(), MainShopDetailActivity::class.java).putExtra(
                        "s_id", intent.getStringExtra(
                            "id"
                        )
                    )
                )
            }
        })

        // Example: page 1 returns 10 rows, so start is true. Reaching the end makes count 2 and
        // fetches page 2. If that page returns 4 rows, start turns false and the next load-more
        // call only ends loading.
        mAdapter.loadMoreModule.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                if (start) {
                    count += 1
                    getShopAloneItem()
                } else {
                    mAdapter.loadMoreModule.loadMoreEnd()
                }
            }
        })

        // The give button has to be registered as a child click view, or onItemChildClick never
        // fires for it.
        mAdapter.addChildClickViewIds(R.id.iv_give)
        mAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // Opens the gift screen for the tapped row, passing that row's acc_id as "id".
                if (view.id == R.id.iv_give) {
                    //赠送额度
                    startActivity(
                        Intent(getContext(), GiveQuotaActivity::class.java).putExtra(
                            "id",
                            mList[position].acc_id
                        )
                    )
                }
            }
        })
    }

    /**
     * type：额度状态(空--全部 1-已使用，2-待入账，3-即将过期，4-已过期)
     */
    private fun updateUI(type: String) {
        // Stored before the request so every later page, including load-more pages, uses the same
        // filter.
        o_zt = type
        val colorDark = Color.parseColor("#666666")
        val colorRed = Color.parseColor("#F74235")
        val tv = arrayListOf(tv_1, tv_2, tv_3, tv_4)
        val iv = arrayListOf(iv_1, iv_2, iv_3, iv_4)
        // tv_get is reset to its plain grey style on every call and is restyled only for type "3".
        // It is not part of the four-tab arrays.
        tv_get.setTextColor(Color.parseColor("#999999"))
        tv_get.setBackgroundResource(R.drawable.shape_stroke_99_corner)

        //先把四个tab文字全部置灰。图标全隐藏
        for (t in tv) {
            t.setTextColor(colorDark)
        }
        for (i in iv) {
            i.visibility = View.INVISIBLE
        }
        // Each status lights one tab: "" is tv_1, "1" is tv_2, "2" is tv_3 and "4" is tv_4. "3"
        // highlights tv_get instead, so none of the four tabs stays marked.
        when (type) {
            "" -> {
                tv_1.setTextColor(colorRed)
                iv_1.visibility = View.VISIBLE
            }

            "1" -> {
                tv_2.setTextColor(colorRed)
                iv_2.visibility = View.VISIBLE
            }

            "2" -> {
                tv_3.setTextColor(colorRed)
                iv_3.visibility = View.VISIBLE
            }

            "4" -> {
                tv_4.setTextColor(colorRed)
                iv_4.visibility = View.VISIBLE
            }

            "3" -> {
                tv_get.setTextColor(Color.parseColor("#CE7E10"))
                tv_get.setBackgroundResource(R.drawable.shape_stroke_9a_corner)
            }
        }
        //清空已有数据
        count = 1
        // Clearing before the fetch makes the new filter start from page 1 instead of appending to
        // the previous filter's rows.
        mList.clear()
        mAdapter.setList(mList)
        getShopAloneItem()
    }

    /**
     * 将要转赠额度列表
     */
    private fun getShopAloneItem() {
        val dialog = loadingDialog
        dialog?.show()

        // The request asks for 10 rows per page at page count, with status o_zt and the shop id
        // from the "id" extra.
        val params = OkClient.getParamsInstance().params
        params?.put("pageCount", "10")
        params?.put("pageIndex", count)
        params?.put("o_zt", o_zt)
        params?.put("s_id", intent.getStringExtra("id"))
        if (context != null && params != null) {
            OkClient.getInstance()?.post2(
                params, "UserInfo/GetShopAloneItem",
                object : OkClient.EntityCallBack<NewServiceModel>(
                    "GetShopAloneItem",
                    context,
                    NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        loadingDialog?.dismiss()
                        val data = response!!.body()
                        // Only status "1" fills the list. Otherwise the list stays as it was and
                        // a later page is marked failed.
                        if ("1" == (data?.status)) {
                            // The payload is decrypted to JSON text and parsed as an array of
                            // rows, which are appended to whatever pages are already loaded.
                            val stringbody = EncryptUtil.httpdecrypt(data.data)
                            val body = Gson().fromJson(stringbody, Array<ShopAloneItemModel>::class.java)
                                .toMutableList()
                            mList.addAll(body)
                            // A short page means there are no more pages. A total that is an exact
                            // multiple of 10 lets one more request run, which can come back empty
                            // and then clears start.
                            start = body.size == 10
                            mAdapter.setList(mList)
                        } else count = mAdapter.loadMoreModule.failPage(count)
                    }

                    override fun onError(response: Response<NewServiceModel>?) {
                        super.onError(response)
                        // On a failed request count takes the value failPage returns, so the next
                        // load-more works from that value.
                        count = mAdapter.loadMoreModule.failPage(count)
                    }
                })
        }

    }

    //商家额度汇总
    private fun getShopAloneSum() {
        // Only the shop id is sent. The reply fills the header and the label of tv_get.
        val params = OkClient.getParamsInstance().params
        params?.put("s_id", intent.getStringExtra("id"))
        if (context != null && params != null) {
            OkClient.getInstance()?.post2(
                params, "UserInfo/GetShopAloneSum",
                object : OkClient.EntityCallBack<NewServiceModel>(
                    "GetShopAloneSum",
                    context,
                    NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val data = response!!.body()
                        if ("1" == (data?.status)) {
                            val stringbody = EncryptUtil.httpdecrypt(data.data)
                            val body = Gson().fromJson(stringbody, ShopAloneModel::class.java)
                            tv_shop_name.text = body.shop_name
                            // total_left is shown with a ￥ prefix, and will_expire goes into the
                            // about-to-expire label on tv_get.
                            tv_shop_money.text = "￥" + body.total_left
                            tv_get.text = "将过期(￥${body.will_expire})"
                        }
                    }
                })
        }

    }


    override fun initLayout(): Int {
        return R.layout.activity_merchant_quota
    }

    /**
     * The mapping matches updateUI: tv_4 sends "4" (expired) and tv_get sends "3" (about to
     * expire).
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_1 -> {
                updateUI("")
            }

            R.id.tv_2 -> {
                updateUI("1")
            }

            R.id.tv_3 -> {
                updateUI("2")
            }

            R.id.tv_4 -> {
                updateUI("4")
            }

            R.id.tv_get -> {
                updateUI("3")
            }
        }
    }


    //更新消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(tracessage: TransferEvent) {
        // The event is delivered on the main thread. It rebuilds page 1 of the current filter and
        // refreshes the summary totals.
        count = 1
        mList.clear()
        mAdapter.setList(mList)
        getShopAloneItem()
        getShopAloneSum()
    }

    override fun onStart() {
        super.onStart()
        // The isRegistered check prevents a second registration when onStart runs again after the
        // screen returns to the foreground.
        if (!EventBus.getDefault().isRegistered(this)) { //加上判断
            EventBus.getDefault().register(this)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Registration lasts from onStart to onDestroy, so events that arrive while the screen is
        // stopped are still handled.
        EventBus.getDefault().unregister(this)

    }


}
