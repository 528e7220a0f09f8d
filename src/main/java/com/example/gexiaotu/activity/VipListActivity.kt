/*
 * Lists a shop's members or fans in a paged RecyclerView with keyword search; the "type" extra "1"
 * selects members. getShopMembers posts page size 10, the page index and the keyword to
 * DtShop/GetShopMembers or DtShop/GetShopFans, decrypts the data field, parses it and appends the
 * rows to mList. Search resets the page to 1, clears mList and bumps requestGen so older responses
 * are dropped. Load-more asks for the next page while start says the last page was full. On
 * failure, failPage returns the value that count takes.
 */
package com.example.gexiaotu.activity

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.VipListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.VipListModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response

class VipListActivity:BaseActivity() {
    private val mList = ArrayList<VipListModel>()
    /**
     * True while the latest page returned exactly 10 rows, meaning more pages may exist.
     */
    private var start=true
    private var count=1
    private var dataListAdapter= VipListAdapter()
    private var keyword= ""
    /**
     * Request generation: each request captures it, and its callbacks ignore results once a search
     * has incremented it.
     */
    private var requestGen = 0
    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text=if (intent.getStringExtra("type")=="1") "店铺会员" else "店铺粉丝"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish()    }
        findViewById<RecyclerView>(R.id.recycler).layoutManager=LinearLayoutManager(getContext())
        findViewById<RecyclerView>(R.id.recycler).adapter=dataListAdapter
        findViewById<TextView>(R.id.tv_search).setOnClickListener {
            keyword=findViewById<EditText>(R.id.et_search).text.toString()
            count=1
            // Bumped before the list is cleared, so a reply still in flight for the old keyword
            // cannot append to the new results.
            requestGen++
            mList.clear()
            getShopMembers()
        }
        dataListAdapter.loadMoreModule.setOnLoadMoreListener {
            // Example: page 1 returned 10 rows, so start is true and page 2 is requested; if page
            // 2 returns 4 rows, start becomes false and the next trigger ends loading.
            if (start) {
                count++
                getShopMembers()
            } else {
               dataListAdapter.loadMoreModule.loadMoreEnd()
            }
        }
        getShopMembers()
    }

    private fun getShopMembers() {
        val gen = requestGen
        val link=  if (intent.getStringExtra("type")=="1") "GetShopMembers" else "GetShopFans"
        // The params object comes from OkClient.paramsInstance, not built here; the three puts set
        // paging and keyword on it for this call.
        val params = OkClient.paramsInstance.params
        params?.put("pageCount", "10")
        params?.put("pageIndex", count)
        params?.put("keyword", keyword)
        getContext() ?.let { params?.let { it1 ->
            OkClient.instance?.post(it1, "DtShop/$link",
                object : OkClient.EntityCallBack<NewServiceModel>(link, it, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        // Drops replies from a request made before the latest search.
                        if (gen != requestGen) return
                        val model = response!!.body()
                        if (model != null) {
                            if ("1" == model.status) {
                                val data = EncryptUtil.httpdecrypt(model.data)
                                // The payload is decrypted first and then parsed as a JSON array
                                // of VipListModel.
                                val datasAreValues: MutableList<VipListModel>  = Gson().fromJson(data, Array<VipListModel>::class.java).toMutableList()
                                mList.addAll(datasAreValues)
                                // 10 matches the pageCount sent, so a shorter page marks the end.
                                start = datasAreValues.size == 10
                                // The whole accumulated list is given to the adapter, not just the
                                // new page.
                                dataListAdapter.setList(mList)
                            } else {
                                // A status other than "1" counts as a failed page, like a missing
                                // body or a network error.
                                count = dataListAdapter.loadMoreModule.failPage(count)
                            }
                        } else {
                            count = dataListAdapter.loadMoreModule.failPage(count)
                        }
                    }

                    override fun onError(response: Response<NewServiceModel>?) {
                        super.onError(response)
                        if (gen != requestGen) return
                        count = dataListAdapter.loadMoreModule.failPage(count)
                    }
                })
        } }

    }

    override fun initLayout(): Int {
       return R.layout.activity_vip_list
    }
}
