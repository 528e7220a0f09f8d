/*
 * Lists the detail records of one bonus entry, identified by the o_dh string passed in the
 * starting intent. Pages of 10 are requested through the adapter's load-more module, and each
 * reply is decrypted, parsed and appended to mList before the whole list is given to the adapter.
 * When a request fails or returns a status other than "1", count is replaced by whatever failPage
 * returns for it.
 */
package com.example.gexiaotu.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.DividendsDetailAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.DividendsDetailModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response

class UserDividendsDetailActivity : BaseActivity(),View.OnClickListener {
    /**
     * Accumulates every loaded page; the adapter always receives the full list.
     */
    val mList = ArrayList<DividendsDetailModel>()
    var walletDetailAdapter = DividendsDetailAdapter()
    var start = true
    /**
     * One-based page index sent as pageIndex; raised by load-more and passed through failPage
     * after a failure.
     */
    private var count = 1
    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "奖励明细"
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recycler).adapter = walletDetailAdapter
        initListener()
        getShopBonusDetailList()
    }

    private fun initListener() {
        // When the last page was short, start is false and the module is told loading has ended
        // instead of sending a request.
        walletDetailAdapter.loadMoreModule.setOnLoadMoreListener {
            if (start){
                count++
                getShopBonusDetailList()
            }else{
                walletDetailAdapter.loadMoreModule.loadMoreEnd()
            }

        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_dividends_detail
    }

    /**
     * Only the back button is handled here; any other click does nothing.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_back -> finish()
        }
    }
    private fun getShopBonusDetailList() {
        val params = OkClient.getParamsInstance().params
        // The same o_dh from the intent is sent with every page request.
        params?.put("o_dh", intent.getStringExtra("o_dh"))
        params?.put("pageCount", "10")
        params?.put("pageIndex", count)
        context?.let {
            if (params != null) {
                OkClient.getInstance()?.post2(
                    params, "Index/GetUserBonusDetailList",
                    object : OkClient.EntityCallBack<NewServiceModel?>("GetUserBonusDetailList",it, NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel?>) {
                            super.onSuccess(response)
                            val ob = response.body()
                            if (ob != null) {
                                if ("1" == ob.status) {
                                    val s = EncryptUtil.httpdecrypt(ob.data)
                                    val user: Array<DividendsDetailModel> =
                                        Gson().fromJson(s, Array<DividendsDetailModel>::class.java)
                                    // Rows are appended in page order, since each page only adds
                                    // to mList.
                                    mList.addAll(user.toMutableList())
                                    // A full page means more pages may follow
                                    start = user.toMutableList().size == 10
                                    walletDetailAdapter.setList(mList)
                                } else {
                                    // A status other than "1", a null body and a network error all
                                    // hand count to failPage and keep its result.
                                    count = walletDetailAdapter.loadMoreModule.failPage(count)
                                }
                            } else {
                                count = walletDetailAdapter.loadMoreModule.failPage(count)
                            }
                        }

                        override fun onError(response: Response<NewServiceModel?>?) {
                            super.onError(response)
                            count = walletDetailAdapter.loadMoreModule.failPage(count)
                        }
                    }
                )
            }
        }
    }
}
