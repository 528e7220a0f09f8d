/*
 * Loads Taobao rebate goods sorted by total sales, descending, 10 per page, into a two-column
 * staggered grid. materialGet and the load-more listener share count (the page index, starting at
 * 1), start (whether the last page was full) and mList, which grows by one page per reply and is
 * handed whole to the adapter. After a failed page, count takes the value returned by failPage.
 * Taps on the header buttons go through onClick.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.TbItemAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.dialog.TbShopDialog
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.TbShopListModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response

/**
 * Taobao rebate home, opened from the shopper home once the Taobao account is authorized: the
 * best-selling rebate goods (Rebate/TaobaoMaterialGet, pages of 10), a search box (TbSelectActivity),
 * my rebate orders and claiming an order. A product opens TbShopDialog.
 */
class TbShopActivity : BaseActivity(), View.OnClickListener {
    private val mList = arrayListOf<TbShopListModel.ResultListBean>()
    private val shopAdapter = TbItemAdapter()
    /**
     * Stays true while each page has exactly 10 items; a shorter page makes the next load-more
     * call end loading.
     */
    private var start = true
    private var count = 1

    override fun initLayout(): Int {
        return R.layout.activity_tb_shop
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "淘宝返利"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_search).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_my_order).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_find_order).setOnClickListener(this)

        val recycler = findViewById<RecyclerView>(R.id.recycler)
        recycler.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recycler.adapter = shopAdapter
        // The empty layout is shown while the adapter has no items, for example when the first
        // page comes back empty.
        shopAdapter.setEmptyView(R.layout.empty_layout)
        // Raises count and requests the next page only while start is true; otherwise it reports
        // that no more items exist.
        shopAdapter.loadMoreModule.setOnLoadMoreListener {
            if (start) {
                count++
                materialGet()
            } else {
                shopAdapter.loadMoreModule.loadMoreEnd()
            }
        }
        // position indexes mList, the list that setList hands to the adapter, so the tapped
        // product is the one passed to the dialog.
        shopAdapter.setOnItemClickListener { _, _, position ->
            TbShopDialog.Builder().url(mList[position]).build().show(supportFragmentManager, "tbShop")
        }
        materialGet()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> finish()
            R.id.tv_search -> startActivity(Intent(context, TbSelectActivity::class.java))
            R.id.tv_my_order -> startActivity(Intent(context, UserTbOrderActivity::class.java))
            R.id.tv_find_order -> startActivity(Intent(context, TbSearchOrderActivity::class.java))
        }
    }

    private fun materialGet() {
        val params = OkClient.paramsInstance.params ?: return
        params.put("pageIndex", count)
        params.put("pageCount", "10")
        // A fixed sort with an empty category and keyword, so only pageIndex changes between
        // requests.
        params.put("sort", "tk_total_sales_des")
        params.put("cat", "")
        params.put("q", "")
        val activity = context ?: return
        OkClient.instance?.post2(params, "Rebate/TaobaoMaterialGet",
            object : OkClient.EntityCallBack<NewServiceModel>("TaobaoMaterialGet", activity, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val body = response?.body()
                    if (body != null && "1" == body.status) {
                        val model = Gson().fromJson(EncryptUtil.httpdecrypt(body.data), TbShopListModel::class.java)
                        val list = model?.resultList ?: emptyList()
                        // For example, 10 items keep paging on, while 4 items turn it off for the
                        // next load-more call.
                        start = list.size == 10
                        mList.addAll(list)
                        shopAdapter.setList(mList)
                        shopAdapter.loadMoreModule.loadMoreComplete()
                    } else {
                        // A status other than "1" is handled like a network error: count is
                        // replaced by failPage's result.
                        count = shopAdapter.loadMoreModule.failPage(count)
                    }
                }

                override fun onError(response: Response<NewServiceModel>?) {
                    super.onError(response)
                    count = shopAdapter.loadMoreModule.failPage(count)
                }
            })
    }
}
