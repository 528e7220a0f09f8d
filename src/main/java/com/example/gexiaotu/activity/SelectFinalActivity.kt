/*
 * Runs a keyword search for shops and shows the results page by page in a RecyclerView with
 * load-more. initData takes the keyword from the intent and the location from getBaseLng and
 * getBaseLat, then requests page 1. A new search from the button resets the page, bumps requestGen
 * and clears the list, while load-more advances count for as long as the last page was full. Every
 * reply is checked against the generation captured when its request was sent, so replies for an
 * old keyword never reach the new list.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.MainShopListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.MainShopListBean
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.KeyBoardUtils
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.example.gexiaotu.myUtils.okgo.OkClient.EntityCallBack
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_select_final.*

class SelectFinalActivity : BaseActivity() {

    // Stays true while the last page returned exactly 10 rows; once it is false, load-more ends
    // instead of sending another request.
    var start = true
    // The 1-based page index sent as pageIndex.
    private var count = 1
    // Each request captures this value; a reply is used only if the value is unchanged when it
    // arrives.
    private var requestGen = 0
    // Holds every row from all loaded pages; item clicks index into it by adapter position.
    var mList = ArrayList<MainShopListBean>()
    var shopAdapter = MainShopListAdapter()
    private var keyword = ""
    private var lng = ""
    private var lat = ""
    private var cityId = ""
    override fun initData() {
        tv_title.text = "搜索"
        iv_back.setOnClickListener {
            finish()
        }
        keyword = "${intent.getStringExtra("keyword")}"
        lng = "${getBaseLng()}"
        lat = "${getBaseLat()}"
        et_search.setText(keyword)
        recycler.layoutManager = LinearLayoutManager(getContext())
        recycler.adapter = shopAdapter
        shopAdapter.setEmptyView(R.layout.empty_layout)
        et_search.addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                if (et_search.text.toString().isNotEmpty()) {
                    tv_search.setBackgroundResource(R.drawable.shape_solid_red_corner_35)
                } else {
                    tv_search.setBackgroundResource(R.drawable.shape_solid_gray_d1_corner_35)
                }
            }

            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {

            }

            override fun onTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {

            }
        })
        tv_search.setOnClickListener {
            KeyBoardUtils.hideKeyboard(tv_search)//关闭软键盘
            if (et_search.text.toString().isNotEmpty()) {
                keyword = et_search.text.toString()
                count = 1
                // Bumping the generation before clearing makes in-flight replies stale. Example:
                // page 2 of "A" is pending with gen 0, the user searches "B" and requestGen
                // becomes 1, so the reply for "A" is dropped.
                requestGen++
                mList.clear()
                shopAdapter.setList(mList)
                getShopList()
            }
        }
        shopAdapter.loadMoreModule.setOnLoadMoreListener {
            if (start) {
                // Advances the page before the request; after a full page 1, count becomes 2.
                count++
                getShopList()
            } else {
                shopAdapter.loadMoreModule.loadMoreEnd()//全部加载结束
            }
        }
        shopAdapter.setOnItemClickListener { adapter, _, position ->
            if (adapter.loadMoreModule.isEnableLoadMore) {
                startActivity(
                    Intent(getContext(), MainShopDetailActivity::class.java)
                        .putExtra("s_id", mList[position].id)
                )
            }
        }
        getShopList()
    }

    private fun getShopList() {
        // Captures the generation for the staleness checks in both callbacks.
        val gen = requestGen
        val params = OkClient.paramsInstance.params//httpparams
        params?.put("pageIndex", count)
        // The page size here must match the 10 in the full-page test below, or start would be
        // computed wrongly.
        params?.put("pageCount", "10")
        params?.put("keyword", keyword)
        params?.put("sort", "hot")
        params?.put("lng", lng)
        params?.put("lat", lat)
        val context = getContext()
        // If either the context or the params are null, no request is sent and the page state
        // stays unchanged.
        if (context != null && params != null) {
            OkClient.getInstance()
                ?.post2(params, "index/GetShopList", object :
                    EntityCallBack<NewServiceModel?>("GetShopList", context, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel?>) {
                        super.onSuccess(response)
                        if (gen != requestGen) return
                        val serviceModel = response.body()
                        if (serviceModel != null && "1" == serviceModel.status) {
                            val json = EncryptUtil.httpdecrypt(serviceModel.data)
                            val rows: List<MainShopListBean> =
                                Gson().fromJson(json, Array<MainShopListBean>::class.java).toMutableList()
                            mList.addAll(rows)
                            // a full page of 10 means more pages may follow
                            start = rows.size == 10
                            // The whole accumulated list is handed to the adapter on every page. A
                            // status other than "1" takes the else branch, which treats the reply
                            // like an error.
                            shopAdapter.setList(mList)
                        } else count = shopAdapter.loadMoreModule.failPage(count)
                    }

                    // Both errors and replies without status "1" pass count to failPage, and its
                    // result becomes the page index. Stale errors return first so they cannot
                    // change the new search's count.
                    override fun onError(response: Response<NewServiceModel?>?) {
                        super.onError(response)
                        if (gen != requestGen) return
                        count = shopAdapter.loadMoreModule.failPage(count)
                    }
                })
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_select_final
    }
}
