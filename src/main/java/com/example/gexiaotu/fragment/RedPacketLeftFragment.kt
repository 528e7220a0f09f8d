/*
 * Shows a paged list of red-packet records sent by the user, with a summary header above it, both
 * fetched from the RedPacket service. initData attaches the adapter, sends the first page request
 * and the totals request, then registers the listeners. Each response body is decrypted with
 * EncryptUtil.httpdecrypt and parsed with Gson. Successful pages are appended to mList, and the
 * whole list is handed back to the adapter. The click handlers index mList by adapter position, so
 * mList must stay in step with what the adapter shows.
 */
package com.example.gexiaotu.fragment

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.gexiaotu.R
import com.example.gexiaotu.activity.RedPacketDetailActivity
import com.example.gexiaotu.activity.ShareRedPacketActivity
import com.example.gexiaotu.adapter.RedPacketLeftAdapter
import com.example.gexiaotu.base.BaseFragment
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.RedPacketInfoModel
import com.example.gexiaotu.model.RedPacketListModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response

class RedPacketLeftFragment : BaseFragment() {
    /**
     * Page number sent as pageIndex. It starts at 1, is raised once before each load-more request
     * and lowered again when that page fails.
     */
    private var count = 1
    /**
     * Set from each successful page: true only when the page held exactly 10 items. For example, a
     * page of 7 sets it false, and the next load-more call ends paging instead of asking for
     * another page.
     */
    var start = true
    /**
     * Grows with every page and is never cleared here, so row positions in the adapter match
     * indexes into this list.
     */
    var mList = ArrayList<RedPacketListModel>()
    var mAdapter = RedPacketLeftAdapter()
    override fun initLayout(): Int {
        return R.layout.fragment_red_packet_left
    }

    override fun initData(v: View) {
        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = mAdapter
        // The list and totals requests are independent, and their responses may arrive in either
        // order.
        sendRed_History()
        sendRed_Total()
        initListener()
    }

    private fun initListener() {
        // Runs when the list scrolls to its end; count is raised before the request so that the
        // request sends the next page number.
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            if (start) {
                count++
                sendRed_History()
            } else {
                mAdapter.loadMoreModule.loadMoreEnd()
            }
        }
        // Without this registration the child click listener below would never fire for the share
        // tip view.
        mAdapter.addChildClickViewIds(R.id.tv_red_packet_share_tips)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.tv_red_packet_share_tips) {
                // The share screen opens only when robFlag is exactly "0"; any other value makes
                // the tap do nothing.
                if (mList[position].robFlag == "0") {
                    startActivity(Intent(context, ShareRedPacketActivity::class.java).putExtra("r_o_dh", mList[position].r_o_dh))
                }
            }
        }
        // Tapping anywhere else on a row opens the detail screen for that row's r_o_dh.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            startActivity(Intent(context, RedPacketDetailActivity::class.java).putExtra("r_o_dh", mList[position].r_o_dh))
        }
    }


    /**
     * 发出的红包记录列表分页接口
     */
    private fun sendRed_History() {
        val params = OkClient.paramsInstance.params
        // The pageCount of 10 here must match the size check in onSuccess, or the end of the list
        // would be detected wrongly.
        params?.put("pageIndex", count)
        params?.put("pageCount", "10")
        // Nothing is sent while the fragment has no context; the context is passed to the
        // callback.
        context?.let {
            if (params != null)
                OkClient.instance?.post2(
                    params,
                    "RedPacket/SendRed_History",
                    object : OkClient.EntityCallBack<NewServiceModel>("SendRed_History", it, NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            val body = response!!.body()
                            if (body != null && "1" == body.status) {
                                val list = Gson().fromJson(EncryptUtil.httpdecrypt(body.data), Array<RedPacketListModel>::class.java).toMutableList()
                                // A page of exactly 10 items keeps paging open even if it happens
                                // to be the last one; the following empty page then closes it.
                                start = list.size == 10
                                mList.addAll(list)
                                // The full accumulated list is pushed each time, then the
                                // load-more footer is reset for the next request.
                                mAdapter.setList(mList)
                                mAdapter.loadMoreModule.loadMoreComplete()
                            } else {
                                // Any status other than "1" counts as a failed page; failPage gets
                                // the current count, and its result becomes the page number.
                                count = mAdapter.loadMoreModule.failPage(count)
                            }
                        }

                        override fun onError(response: Response<NewServiceModel>?) {
                            super.onError(response)
                            count = mAdapter.loadMoreModule.failPage(count)
                        }
                    })
        }
    }

    /**
     * 发出的红包总金额和个数
     */
    private fun sendRed_Total() {
        val params = OkClient.paramsInstance.params
        context?.let {
            if (params != null)
                OkClient.instance?.post2(
                    params,
                    "RedPacket/SendRed_Total",
                    object : OkClient.EntityCallBack<NewServiceModel>("SendRed_Total", it, NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            val body = response!!.body()
                            if (body != null && "1" == body.status) {
                                val bean = Gson().fromJson(EncryptUtil.httpdecrypt(body.data), RedPacketInfoModel::class.java)
                                // The response can arrive after the view is destroyed; the update
                                // is then skipped.
                                val root = this@RedPacketLeftFragment.view ?: return
                                root.findViewById<TextView>(R.id.tv_name).text = "${bean.u_name}共发出"
                                root.findViewById<TextView>(R.id.tv_money).text = bean.totalAmount
                                root.findViewById<TextView>(R.id.tv_number).text = "发出红包：${bean.counts}个"
                            }
                        }
                    })
        }
    }

    /**
     * Only defers to the base class.
     */
    override fun onStart() {
        super.onStart()
    }


}
