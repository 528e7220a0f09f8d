/*
 * Lists the users of one group, named by the "id" extra, fetched once from
 * "GroupBuying/GetGroupUser". The response data goes through EncryptUtil.httpdecrypt, and fastjson
 * parses the result into GroupListModel rows. These rows are appended to mList and handed to
 * bankCardAdapter. There is no paging or refresh, and a status other than "1" leaves the list
 * empty.
 */
package com.example.gexiaotu.activity

import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONArray
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.GroupListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.GroupListModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response

/**
 * 拼团列表
 */
class GroupListActivity : BaseActivity() {

    /**
     * Starts empty and is filled once, by loadData.
     */
    var mList: ArrayList<GroupListModel> = ArrayList();
    var bankCardAdapter: GroupListAdapter = GroupListAdapter();

    override fun initLayout(): Int {
        return R.layout.activity_group_list
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "拼团列表"
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(getContext())
        findViewById<RecyclerView>(R.id.recycler).adapter = bankCardAdapter
        loadData()
    }

    private fun loadData() {
        val params = OkClient.paramsInstance.getParams()
        // The "id" extra from the starting Intent is sent to the server under the key "gid".
        params?.put("gid", intent.getStringExtra("id"))
        val self = getContext()
        if (self != null && params != null) {
            OkClient.instance?.post2(params, "GroupBuying/GetGroupUser",
                object : OkClient.EntityCallBack<NewServiceModel>(
                    "GetGroupUser", self, NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val model = response!!.body()
                        if (model != null) {
                            if ("1" == model.status) {
                                val data = EncryptUtil.httpdecrypt(model.data)
                                val mData = JSONArray.parseArray(
                                    data,
                                    GroupListModel::class.java
                                )
                                // Appends rather than replaces. Because loadData is called only
                                // from initData, the list starts empty, so its contents are
                                // exactly this response.
                                mList.addAll(mData)
                                bankCardAdapter.setList(mList)
                            }
                        }
                    }
                })
        }
    }

}
