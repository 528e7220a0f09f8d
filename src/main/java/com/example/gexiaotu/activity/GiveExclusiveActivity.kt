/*
 * Shows a list of give items for one shop, identified by the "id" intent extra, with a header of
 * shop totals above a row of filter tabs. updateUI stores the chosen filter in o_zt, restyles the
 * tabs, resets paging and requests page 1 from UserInfo/GetShopGiveItem. Load-more then requests
 * later pages with the same filter. getShopAloneSum fills the header from UserInfo/GetShopGiveSum,
 * and both responses are decrypted with EncryptUtil.httpdecrypt before Gson parses them. A
 * TransferEvent on the EventBus reloads both the list and the header.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.graphics.Color
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.GiveAloneAdapter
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

import kotlinx.android.synthetic.main.activity_merchant_give.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GiveExclusiveActivity : BaseActivity(), View.OnClickListener {

    override fun initLayout(): Int = R.layout.activity_merchant_give

    /**
     * Holds every page loaded for the current filter, and the adapter is given this whole list
     * after each successful page.
     */
    val mList = arrayListOf<ShopAloneItemModel>()
    var mAdapter = GiveAloneAdapter()
    /**
     * Stays true while the last page came back full (exactly 10 items), and it decides whether
     * load-more asks for another page.
     */
    var start = true
    /**
     * One-based page index, sent as pageIndex.
     */
    private var count = 1
    /**
     * Current filter, sent as o_zt, and empty for the first tab.
     */
    private var o_zt = ""

    override fun initData() {
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = mAdapter
        // updateUI already requests the first page, so no separate list fetch is needed here.
        updateUI("")
        getShopAloneSum()
        initListener()
    }

    private fun initListener() {
        iv_back.setOnClickListener {
            finish()
        }
        ll_next.setOnClickListener {
            startActivity(Intent(context, MainShopDetailActivity::class.java)
                    .putExtra("s_id", intent.getStringExtra("id"))
            )
        }
        // Example: if page 2 returns 10 items, start stays true and the next scroll asks for page
        // 3. If page 3 returns 4 items, start becomes false and the following load-more only ends
        // loading.
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            if (start) {
                count += 1
                getShopAloneItem()
            } else {
                mAdapter.loadMoreModule.loadMoreEnd()
            }
        }
    }

    /**
     * Maps each filter to its highlighted control: "" to tv_1/iv_1, "1" to tv_2, "2" to tv_3 and
     * "4" to tv_4, while "3" highlights tv_get instead of a tab. Every control is reset first, so
     * at most one shows as selected, and any other value highlights none but still reloads.
     */
    private fun updateUI(type: String) {
        o_zt = type
        val color666 = Color.parseColor("#666666")
        val colorE23 = Color.parseColor("#F74235")
        val textList = listOf(tv_1, tv_2, tv_3, tv_4)
        val ivList = listOf(iv_1, iv_2, iv_3, iv_4)
        tv_get.setTextColor(Color.parseColor("#999999"))
        tv_get.setBackgroundResource(R.drawable.shape_stroke_99_corner)
        for (dx in textList) {
            dx.setTextColor(color666)
        }
        for (dx in ivList) {
            dx.visibility = View.INVISIBLE
        }
        when (type) {
            "" -> {
                textList[0].setTextColor(colorE23)
                ivList[0].visibility = View.VISIBLE
            }
            "1" -> {
                textList[1].setTextColor(colorE23)
                ivList[1].visibility = View.VISIBLE
            }
            "2" -> {
                textList[2].setTextColor(colorE23)
                ivList[2].visibility = View.VISIBLE
            }
            "3" -> {
                tv_get.setTextColor(Color.parseColor("#CE7E10"))
                tv_get.setBackgroundResource(R.drawable.shape_stroke_9a_corner)
            }
            "4" -> {
                textList[3].setTextColor(colorE23)
                ivList[3].visibility = View.VISIBLE
            }
        }
        // Paging is reset before the fetch, so a new filter starts at page 1 with an empty list
        // rather than appending to the old one.
        count = 1
        mList.clear()
        getShopAloneItem()
    }

    private fun getShopAloneItem() {
        loadingDialog?.show()
        val params = OkClient.getParamsInstance().params
        params?.put("pageCount", "10")
        params?.put("pageIndex", count)
        params?.put("o_zt", o_zt)
        params?.put("s_id", intent.getStringExtra("id"))
        val activity = context
        // Without a context or a parameter map, no request is sent.
        if (activity == null || params == null) return
        OkClient.getInstance()?.post2(
                params, "UserInfo/GetShopGiveItem",
                object : OkClient.EntityCallBack<NewServiceModel>(
                        "GetShopGiveItem", activity,
                        NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        loadingDialog?.dismiss()
                        val body: NewServiceModel? = response!!.body()
                        if (body != null) {
                            if ("1" == body.status) {
                                val data = EncryptUtil.httpdecrypt(body.data)
                                // The decrypted payload is parsed as a JSON array of items.
                                val itemList: MutableList<ShopAloneItemModel> = Gson()
                                        .fromJson(data, Array<ShopAloneItemModel>::class.java).toMutableList()
                                mList.addAll(itemList)
                                // A page shorter than pageCount (10) is treated as the last one.
                                start = itemList.size == 10
                                mAdapter.setList(mList)
                            } else {
                                // On a non-"1" status, an empty body or an error, count is
                                // replaced by what failPage returns for the load-more module.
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
                }
        )
    }

    /**
     * The header request sends only s_id, so it does not depend on the filter or the page. A
     * non-"1" status leaves the header text unchanged.
     */
    private fun getShopAloneSum() {
        val params = OkClient.getParamsInstance().params
        params?.put("s_id", intent.getStringExtra("id"))
        val activity = context
        if (activity == null || params == null) return
        OkClient.getInstance()?.post2(
                params, "UserInfo/GetShopGiveSum",
                object : OkClient.EntityCallBack<NewServiceModel>(
                        "GetShopGiveSum", activity,
                        NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val body: NewServiceModel? = response!!.body()
                        if (body != null) {
                            if ("1" == body.status) {
                                val data = EncryptUtil.httpdecrypt(body.data)
                                val shopAloneModel = Gson().fromJson(data, ShopAloneModel::class.java)
                                tv_shop_name.text = shopAloneModel.shop_name
                                tv_shop_money.text = "￥" + shopAloneModel.total_left
                                // tv_get shows the will_expire amount and also acts as the "3"
                                // filter in onClick.
                                tv_get.text = "将过期(￥${shopAloneModel.will_expire})"
                            }
                        }
                    }
                }
        )
    }

    /**
     * tv_3 selects filter "4" and tv_get selects "3", which matches the styling cases in updateUI.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_0 -> updateUI("")
            R.id.tv_1 -> updateUI("1")
            R.id.tv_2 -> updateUI("2")
            R.id.tv_3 -> updateUI("4")
            R.id.tv_get -> updateUI("3")
        }
    }

    /**
     * Runs on the main thread because it touches list state and views. It keeps the current o_zt
     * filter while reloading page 1 and the header.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TransferEvent) {
        count = 1
        mList.clear()
        getShopAloneItem()
        getShopAloneSum()
    }

    override fun onStart() {
        super.onStart()
        // onStart can run many times in one activity lifetime, so registration is guarded against
        // repeats, while unregistering happens once in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
