/*
 * Shows a paged list of red packets the user received, with a header of totals, fetched from the
 * RedPacket service's receive endpoints. It follows the same flow as the sent-packet screen:
 * decrypted and Gson-parsed pages of 10 are appended to mList, which is pushed back to the
 * adapter. Here the listeners are registered before the first requests go out. Rows have no share
 * action, and the totals header fills four text views, including a lucky count.
 */
package com.example.gexiaotu.fragment

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.gexiaotu.R
import com.example.gexiaotu.activity.RedPacketDetailActivity
import com.example.gexiaotu.adapter.RedPacketRightAdapter
import com.example.gexiaotu.base.BaseFragment
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.RedPacketInfoModel
import com.example.gexiaotu.model.RedPacketListModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response

class RedPacketRightFragment : BaseFragment() {
    private var count = 1
    /**
     * Stays true only while the latest page held exactly 10 items; otherwise the next load-more
     * call ends paging.
     */
    var start = true
    /**
     * Accumulates every loaded page so that adapter positions index it directly in the row click
     * handler.
     */
    var mList = ArrayList<RedPacketListModel>()
    var mAdapter = RedPacketRightAdapter()
    override fun initLayout(): Int {
        return R.layout.fragment_red_packet_right
    }

    override fun initData(v: View) {
        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = mAdapter
        initListener()
        // The list and totals requests run independently, so either may complete first.
        receiveRed_History()
        receiveRed_Total()
    }

    private fun initListener() {
        // count is increased before the request, so the request carries the next pageIndex.
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            if (start) {
                count++
                receiveRed_History()
            } else {
                mAdapter.loadMoreModule.loadMoreEnd()
            }
        }
        // A row tap opens the detail screen using that row's r_o_dh.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            startActivity(Intent(context, RedPacketDetailActivity::class.java).putExtra("r_o_dh", mList[position].r_o_dh))
        }
    }


    /**
     * 收到的红包列表
     */
    private fun receiveRed_History() {
        val params = OkClient.paramsInstance.params
        params?.put("pageIndex", count)
        // The fixed size of 10 is what the list.size == 10 check compares against.
        params?.put("pageCount", "10")
        context?.let {
            if (params != null)
                OkClient.instance?.post2(
                    params,
                    "RedPacket/ReceiveRed_History",
                    object : OkClient.EntityCallBack<NewServiceModel>("ReceiveRed_History", it, NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            val body = response!!.body()
                            if (body != null && "1" == body.status) {
                                val list = Gson().fromJson(EncryptUtil.httpdecrypt(body.data), Array<RedPacketListModel>::class.java).toMutableList()
                                // For example, a final page of 4 items sets this false, and
                                // scrolling further ends loading.
                                start = list.size == 10
                                mList.addAll(list)
                                // The whole accumulated list is handed over each time, then the
                                // footer is re-armed for the next page.
                                mAdapter.setList(mList)
                                mAdapter.loadMoreModule.loadMoreComplete()
                            } else {
                                // A status other than "1" is handled like a network error:
                                // failPage adjusts count.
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
     * 收到的红包总金额和总个数
     */
    private fun receiveRed_Total() {
        val params = OkClient.paramsInstance.params
        context?.let {
            if (params != null)
                OkClient.instance?.post2(
                    params,
                    "RedPacket/ReceiveRed_Total",
                    object : OkClient.EntityCallBack<NewServiceModel>("ReceiveRed_Total", it, NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            val body = response!!.body()
                            if (body != null && "1" == body.status) {
                                val bean = Gson().fromJson(EncryptUtil.httpdecrypt(body.data), RedPacketInfoModel::class.java)
                                // If the view is already gone when the totals arrive, the text
                                // updates are skipped.
                                val root = this@RedPacketRightFragment.view ?: return
                                root.findViewById<TextView>(R.id.tv_name).text = "${bean.u_name}共领到"
                                root.findViewById<TextView>(R.id.tv_money).text = bean.totalAmount
                                // counts and luck_count are assigned straight to the text views,
                                // with no label text added.
                                root.findViewById<TextView>(R.id.tv_get_number).text = bean.counts
                                root.findViewById<TextView>(R.id.tv_lucky_number).text = bean.luck_count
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
