/*
 * Shows the paged split log for one shop, identified by the "id" extra from the launching screen.
 * initData attaches the adapter, wires load-more and requests page 1. Each response is decrypted,
 * parsed with Gson into ShopPartakeDetail rows and appended to mList, and the whole list is then
 * passed to the adapter. Load-more raises count while the last page held 10 rows, and otherwise
 * ends loading.
 */
package com.example.gexiaotu.activity

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.ShopPartakeDetailAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.ShopPartakeDetail
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response

class ShopPartakeDetailActivity : BaseActivity(), View.OnClickListener {
    val mList = ArrayList<ShopPartakeDetail>()
    var walletDetailAdapter = ShopPartakeDetailAdapter()
    /**
     * True while the last page had exactly 10 rows.
     */
    var start = true
    /**
     * One-based page index sent as pageIndex.
     */
    private var count = 1
    override fun initLayout(): Int {
        return R.layout.activity_shop_partake_detail
    }


    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "分担明细"
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recycler).adapter = walletDetailAdapter

        initListener()
        getShopSplitsLog()
    }

    private fun initListener() {
        walletDetailAdapter.loadMoreModule.setOnLoadMoreListener {
            if (start) {
                // For example, page 1 returned 10 rows, so this requests page 2.
                count++
                getShopSplitsLog()
            }else{
                walletDetailAdapter.loadMoreModule.loadMoreEnd(false)
            }
        }
    }

    override fun onClick(v: View?) {
        // Only the back icon id is handled; other clicks do nothing.
        if (v?.id == R.id.iv_back) {
            finish()
        }
    }

    private fun getShopSplitsLog() {
        val mParams = OkClient.getParamsInstance().params
        // The id extra is read from the intent on every request, so each page targets the same
        // shop.
        mParams?.put("id", intent.getStringExtra("id"))
        mParams?.put("pageCount", "10")
        mParams?.put("pageIndex", count)
        val mContext: Context? = context
        if (mContext == null || mParams == null) {
            return
        }
        OkClient.getInstance()?.post(
            mParams,
            "Index/GetShopSplitsLog",
            object : OkClient.EntityCallBack<NewServiceModel>(
                "GetShopSplitsLog",
                mContext,
                NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val mData = response!!.body()
                    if (mData == null || "1" != mData.status) {
                        // A failure leaves mList unchanged and sets count to what failPage returns
                        // for the current page.
                        count = walletDetailAdapter.loadMoreModule.failPage(count)
                        return
                    }
                    val mDataStr = EncryptUtil.httpdecrypt(mData.data)
                    var mArray =
                        Gson().fromJson(mDataStr, Array<ShopPartakeDetail>::class.java)
                    val mList2 = mArray.toMutableList()
                    mList.addAll(mList2)
                    // Fewer than 10 rows means this was the last page; the 10 matches the
                    // pageCount sent above.
                    start = mList2.size == 10
                    walletDetailAdapter.setList(mList)
                }

            }
        )
    }
}
