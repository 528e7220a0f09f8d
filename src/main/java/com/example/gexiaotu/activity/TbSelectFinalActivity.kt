/*
 * Shows Taobao product search results in a two-column staggered grid, loaded page by page from the
 * "Rebate/TaobaoMaterialGet" endpoint for the keyword passed in the intent. The initData method
 * wires the sort buttons, the search box, load-more and item taps. Each path that changes the
 * query resets the page counter and the list, then calls materialGet. materialGet posts one page,
 * decrypts and parses the reply and appends its items, using requestGeneration to drop replies
 * that belong to an earlier query. Tapping an item opens its click URL through the Alibaba trade
 * SDK.
 */
package com.example.gexiaotu.activity

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.alibaba.baichuan.android.trade.AlibcTrade
import com.alibaba.baichuan.android.trade.model.AlibcShowParams
import com.alibaba.baichuan.trade.biz.AlibcTradeCallback
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams
import com.alibaba.baichuan.trade.common.utils.AlibcLogger
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.TbItemAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.TbShopListModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.KeyBoardUtils
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_tb_select_final.*

//淘宝选品搜索结果
class TbSelectFinalActivity : BaseActivity() {
    // Stays true while the last page came back full, and the load-more listener requests another
    // page only while it holds.
    internal var start = true;
    // One-based page index sent as pageIndex; load-more raises it before each request, and a
    // failed request replaces it with the result of failPage.
    private var count = 1
    // Identifies the current query, so responses captured under an older value are ignored.
    private var requestGeneration = 0
    internal var mList = arrayListOf<TbShopListModel.ResultListBean>()
    internal var shopAdapter = TbItemAdapter()
    private var keyword = ""
    // Server sort key, which also decides which sort label updateSort highlights.
    private var sort = "match_des";
    var taokeParams: AlibcTaokeParams = com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams("", "", "");
    var showParams: AlibcShowParams = AlibcShowParams();
    var trackParams: HashMap<String, String> = HashMap();
    override fun initLayout(): Int {
        return R.layout.activity_tb_select_final
    }

    override fun initData() {
        tv_title.text = "搜索"

        iv_back.setOnClickListener { this@TbSelectFinalActivity.finish() }
        keyword = intent.getStringExtra("keyword").toString()
        tv_sort.setOnClickListener {
            // Tapping the sort that is already active does nothing, because updateSort only acts
            // when the key changes.
            updateSort("match_des", "#F75858")
        }
        tv_sort_hot.setOnClickListener {
            updateSort("tk_total_sales_des", "#F75858")
        }
        tv_sort_sale.setOnClickListener {
            updateSort("total_sales_des", "#F75858")
        }
        // The price button toggles between descending and ascending, and any non-price sort moves
        // to descending first: from match_des a tap gives final_promotion_price_des, the next tap
        // gives _asc, the next gives _des again.
        ll_sort_price.setOnClickListener {
            updateSort(
                if (sort == "final_promotion_price_des") {
                    "final_promotion_price_asc"
                } else {
                    "final_promotion_price_des"
                }, "#F75858"
            )

        }
        et_search.setText(keyword)
        val manager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recycler.layoutManager = manager
        recycler.adapter = shopAdapter
        shopAdapter.setEmptyView(R.layout.empty_layout)
        // Only the search button's background follows the text, and the click handler still checks
        // for empty text on its own.
        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (et_search.text.toString().isNotEmpty()) {
                    tv_search.setBackgroundResource(R.drawable.shape_solid_red_corner_35)
                } else {
                    tv_search.setBackgroundResource(R.drawable.shape_solid_gray_d1_corner_35)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        tv_search.setOnClickListener {
            KeyBoardUtils.hideKeyboard(tv_search)
            // With empty text the click only hides the keyboard and leaves the current results in
            // place.
            if (et_search.text.toString().isNotEmpty()) {
                keyword = et_search.text.toString()
                // Resetting count to 1 makes materialGet start a new generation, so pending
                // replies for the old keyword are dropped.
                count = 1
                mList.clear()
                shopAdapter.setList(mList)
                materialGet()
            }

        }
        // Once start is false, load-more ends at once without a request.
        shopAdapter.loadMoreModule.setOnLoadMoreListener {
            if (start) {
                count += 1;
                materialGet();
            } else {
                shopAdapter.loadMoreModule.loadMoreEnd()
            }

        }
        // The position indexes mList directly, which stays aligned with the adapter because every
        // update passes mList to setList.
        shopAdapter.setOnItemClickListener { adapter, view, position ->
            AlibcTrade.openByUrl(context, "", mList[position].clickUrl, null,
                   WebViewClient(), WebChromeClient(), showParams, taokeParams, trackParams,
                    object : AlibcTradeCallback {
                        override fun onTradeSuccess(tradeResult: AlibcTradeResult) {
                        }

                        override fun onFailure(code: Int, msg: String) {
                            AlibcLogger.e("MainActivity", "code=$code, msg=$msg")
                            // Only code -1 shows a toast, and other failures are just logged.
                            if (code == -1) {
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT)
                                    .show()
                            }
                        }
                    })
        }
        // Initial load for the intent keyword, page 1, sorted by match_des.
        materialGet();
    }

    // Acts only when the sort key changes: it clears the list, refetches page 1, then colours the
    // label of the active sort with selectedColor and the others #999999, and sets the price arrow
    // icon for descending, ascending or no price sort.
    private fun updateSort(newSort: String, selectedColor: String) {
        if (sort != newSort) {
            sort = newSort
            mList.clear()
            shopAdapter.setList(mList)
            count = 1
            materialGet()
            tv_sort.setTextColor(Color.parseColor(if (sort == "match_des") selectedColor else "#999999"))
            tv_sort_hot.setTextColor(Color.parseColor(if (sort == "tk_total_sales_des") selectedColor else "#999999"))
            tv_sort_sale.setTextColor(Color.parseColor(if (sort == "total_sales_des") selectedColor else "#999999"))
            tv_sort_price.setTextColor(Color.parseColor(if (sort.startsWith("final_promotion_price")) selectedColor else "#999999"))
            iv_sort_price.setImageResource(
                when (sort) {
                    "final_promotion_price_des" -> {
                        R.mipmap.tb_price_3
                    }
                    "final_promotion_price_asc" -> {
                        R.mipmap.tb_price_2
                    }
                    else -> {
                        R.mipmap.tb_price_1
                    }
                }
            )
        }
    }

    private fun materialGet() {
        // Only first-page requests start a new generation, so later pages of the same query still
        // match. For example, a search sets generation 3 and its page 2 request captures 3; if the
        // sort changes before the reply arrives, generation becomes 4 and that page 2 reply is
        // discarded.
        if (count == 1) requestGeneration += 1
        val generation = requestGeneration
        // The requested page is captured so failPage receives it even if count has moved on since.
        val page = count
        val params = OkClient.getParamsInstance().params
        params?.put("pageIndex", count)
        params?.put("pageCount", "10")
        params?.put("sort", sort)
        params?.put("cat", "")
        params?.put("q", keyword)


        val context = context

        // If either value is null no request is sent, and count keeps any increment already made.
        if (context != null && params != null) {
            OkClient.getInstance()?.post2(
                params,
                "Rebate/TaobaoMaterialGet",
                object :
                    OkClient.EntityCallBack<NewServiceModel>(
                        "TaobaoMaterialGet",
                        context,
                        NewServiceModel::class.java
                    ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        // The superclass handler still runs for stale replies, but their data is
                        // dropped.
                        if (generation != requestGeneration) return
                        val dataInfo: NewServiceModel?
                        dataInfo = response!!.body()
                        if (null != dataInfo) {
                            // Status "1" means success, and data holds an encrypted string that is
                            // decrypted before Gson parses it.
                            if ("1" == dataInfo.status) {
                                val decryptData = EncryptUtil.httpdecrypt(dataInfo.data)
                                val taoShopListModel: TbShopListModel = Gson().fromJson(
                                    decryptData,
                                    TbShopListModel::class.java
                                )
                                var taobaoInfoList: List<TbShopListModel.ResultListBean>? =
                                    taoShopListModel.resultList
                                // A null or empty result adds nothing and ends load-more.
                                if (taobaoInfoList != null && !taobaoInfoList.isEmpty()) {
                                    // A full page of 10, matching pageCount, suggests more results
                                    // exist; for example, 7 items set start to false and stop
                                    // further paging.
                                    start = taobaoInfoList.size == 10
                                    mList.addAll(taobaoInfoList);
                                    // The whole accumulated list is handed to the adapter each
                                    // time rather than just the new page.
                                    shopAdapter.setList(mList);
                                } else {
                                    start = false
                                    shopAdapter.loadMoreModule.loadMoreEnd()
                                }

                            } else {
                                // Any other status counts as a failed page.
                                count = shopAdapter.loadMoreModule.failPage(page)
                            }
                        }
                    }

                    override fun onError(response: Response<NewServiceModel>?) {
                        super.onError(response)
                        // Errors from an older generation leave count untouched.
                        if (generation == requestGeneration) count = shopAdapter.loadMoreModule.failPage(page)
                    }
                })
        }
    }

}
