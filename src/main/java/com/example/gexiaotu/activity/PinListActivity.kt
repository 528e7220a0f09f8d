/*
 * Shows a searchable, paged list of group-buy items fetched from the GroupBuying/GroupBuyList
 * endpoint, with pull-to-refresh and load-more. initData sets up the refresh layout and the list,
 * loads page 1, and then attaches the listeners. Each fetch posts the current count, the keyword
 * and a page size of 10. Successful responses are decrypted, parsed as PinListModel arrays,
 * filtered by id and appended to shopLint, which is then given to the adapter. The count, the
 * start flag and the requestGen counter are shared between the listeners and the response
 * callbacks.
 */
package com.example.gexiaotu.activity

import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager

import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.PinShopListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.PinListModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import kotlinx.android.synthetic.main.activity_pin_list.*

class PinListActivity : BaseActivity() {
    // Whether load-more may fetch another page; it is set after each successful page by whether
    // exactly 10 new items arrived.
    var start = true

    // 1-based page index sent as pageIndex; search and refresh reset it to 1, and load-more raises
    // it before fetching.
    private var count = 1
    private var keyword = ""
    // Bumped on each search; a callback whose captured value differs returns early, so a page for
    // an older keyword cannot land in the new list.
    private var requestGen = 0
    var shopLint = arrayListOf<PinListModel>()
    var shopAdapter = PinShopListAdapter()

    override fun initData() {
        refreshLayout.setRefreshHeader(ClassicsHeader(context))
        refreshLayout.setRefreshFooter(ClassicsFooter(context))
        rv_pin_list.layoutManager = LinearLayoutManager(context)
        rv_pin_list.adapter = shopAdapter

        getShopList()

        initListener()
    }

    private fun initListener() {
        iv_back.setOnClickListener { finish() }
        tv_search.setOnClickListener {
            keyword = et_search.text.toString()
            shopLint.clear()
            count = 1
            requestGen++
            getShopList()
        }
        iv_order_tips.setOnClickListener { startActivity(Intent(context, PinOrderActivity::class.java)) }
        refreshLayout.setOnLoadMoreListener {
            if (start) {
                count++
                getShopList()
            } else refreshLayout.finishLoadMore()
        }
        refreshLayout.setOnRefreshListener {
            shopLint.clear()
            count = 1
            getShopList()
        }
        // The position indexes the adapter's own rows, the ones on screen until the next setList.
        shopAdapter.setOnItemClickListener { _, _, position ->
            startActivity(Intent(context, PinShopDetailActivity::class.java).putExtra("id", shopAdapter.data[position].id))
        }
    }

    private fun getShopList() {
        // Captured now so the callbacks can compare it against requestGen when the response
        // arrives.
        val gen = requestGen
        val params = OkClient.paramsInstance.params
        params?.put("pageIndex", count)
        params?.put("pageCount", "10")
        params?.put("keyword", keyword)
        val activity = context
        if (activity != null && params != null)
            OkClient.instance?.post2(params, "GroupBuying/GroupBuyList", object : OkClient.EntityCallBack<NewServiceModel>("GroupBuyList", activity, NewServiceModel::class.java) {
                override fun onError(response: Response<NewServiceModel>?) {
                    super.onError(response)
                    if (gen != requestGen) return
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    // Rolls back the load-more increment so the next load-more asks for the failed
                    // page again; page 1 stays at 1.
                    if (count > 1) count -= 1
                }
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    if (gen != requestGen) return
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    val body = response!!.body()
                    if (body != null && "1" == body.status) {
                        val decrypt = EncryptUtil.httpdecrypt(body.data)
                        val list = Gson().fromJson(decrypt, Array<PinListModel>::class.java).toMutableList()
                        // skip items already in the list
                        val toSet = shopLint.map { it.id }.toSet()
                        val data = list.filter { !toSet.contains(it.id) }

                        shopLint.addAll(data)
                        // Counts items after the id filter: 10 returned with 2 already shown
                        // leaves 8, which sets start to false and stops further paging.
                        start = (data.size == 10)
                        // The whole accumulated list is passed each time, not just the new page.
                        shopAdapter.setList(shopLint)
                    }
                }
            })
    }

    override fun initLayout(): Int = R.layout.activity_pin_list
}
