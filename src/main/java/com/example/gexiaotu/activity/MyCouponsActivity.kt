/*
 * Shows the user's vouchers as a paged list and reloads it whenever a CouponsEvent is posted.
 * getMyVoucher posts the page index to Voucher/GetMyVoucher, decrypts and parses the reply, and
 * appends the rows to mList, which the adapter then shows in full. The adapter's load-more hook
 * advances count only while the last page was full. An EventBus subscription registered in onStart
 * resets count and the list, then reloads from page 1.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.MyCouponsListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.CouponsEvent
import com.example.gexiaotu.model.MyCouponsListModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response

import kotlinx.android.synthetic.main.activity_my_coupons.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyCouponsActivity : BaseActivity() {
    /**
     * One-based page index; onEvent resets it to 1.
     */
    private var count = 1
    /**
     * Whether the last page was full (10 rows), which lets load-more fetch the next one.
     */
    var start = true
    var mList = arrayListOf<MyCouponsListModel>()
    var mAdapter = MyCouponsListAdapter()
    override fun initData() {
        recycler.layoutManager = LinearLayoutManager(this@MyCouponsActivity.getContext())
        recycler.adapter = mAdapter

        getMyVoucher()
        initListener()
    }

    private fun initListener() {
        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        iv_icon.setOnClickListener { startActivity(Intent(getContext(), MyCouponsLogsActivity::class.java)) }
        mAdapter.loadMoreModule.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                if (start) {
                    count++
                    getMyVoucher()
                } else {
                    mAdapter.loadMoreModule.loadMoreEnd()
                }
            }
        })
        // Only clicks on iv_show inside a row reach the child listener. The position indexes mList
        // directly, which lines up because the adapter is always given mList.
        mAdapter.addChildClickViewIds(R.id.iv_show)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.iv_show) {
                startActivity(
                    Intent(this@MyCouponsActivity.getContext(), MainShopDetailActivity::class.java)
                        .putExtra("s_id", mList[position].shop_id)
                )
            }
        }
    }

    private fun getMyVoucher() {
        val params = OkClient.getParamsInstance().getParams()
        params?.put("pageIndex", count)
        params?.put("pageCount", "10")
        // state is fixed at "1" for every page.
        params?.put("state", "1")
        val context = getContext()
        if (context != null && params != null) {
            OkClient.getInstance()
                ?.post2(
                    params,
                    "Voucher/GetMyVoucher",
                    object : OkClient.EntityCallBack<NewServiceModel>(
                        "GetMyVoucher",
                        context,
                        NewServiceModel::class.java
                    ) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            response!!.body()?.run {
                                if ("1" == status) {
                                    val httpdecrypt = EncryptUtil.httpdecrypt(data)
                                    val fromJson =
                                        Gson().fromJson(
                                            httpdecrypt,
                                            Array<MyCouponsListModel>::class.java
                                        )
                                    val toMutableList = fromJson.toMutableList()
                                    // Example: 10 rows keep start true, so the next scroll
                                    // requests page count+1; 3 rows set it false, and the next
                                    // scroll ends load-more.
                                    start = toMutableList.size == 10
                                    mList.addAll(toMutableList)
                                    // The adapter receives the whole accumulated list, not just
                                    // the new page.
                                    mAdapter.setList(mList)
                                } else count = mAdapter.loadMoreModule.failPage(count)
                            } ?: run { count = mAdapter.loadMoreModule.failPage(count) }

                        }

                        override fun onError(response: Response<NewServiceModel>?) {
                            super.onError(response)
                            // On error, as in the non-"1" and empty-body branches above, count
                            // becomes failPage's result.
                            count = mAdapter.loadMoreModule.failPage(count)
                        }
                    }
                )
        }

    }

    /**
     * Events are delivered on the main thread, so the adapter can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CouponsEvent) {
        count = 1
        mList.clear()
        // Passing the empty list clears the screen at once, before the reload reply arrives.
        mAdapter.setList(mList)
        getMyVoucher()
    }

    override fun onStart() {
        super.onStart()
        // onStart runs each time the activity becomes visible, and EventBus rejects registering
        // the same subscriber twice, so the check is needed.
        if (!EventBus.getDefault().isRegistered(this)) {//加上判断
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering happens only in onDestroy, so events posted while the activity is in the
        // background still reload the list.
        EventBus.getDefault().unregister(this)//反注册EventBus
    }

    override fun initLayout(): Int {
        return R.layout.activity_my_coupons
    }
}
