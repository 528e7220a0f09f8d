/*
 * Hands the CodeBrandListModel.InfoBean items passed in under the "list" extra to one chosen
 * agent. initData fills mList from the intent and shows it with a count label, then initListener
 * wires the buttons. Tapping the search row opens IssuedListActivity through resultLauncher, and
 * the IssuedListModel it returns fills the header and sets g_id. The confirm button posts every
 * item's qrcode to Shop/AllotMyQrcode with g_id. On status "1" it posts a MerchantsBindEvent and
 * finishes. mList is the one list behind the adapter rows, the count label and the request
 * payload.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.IssuedAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.MerchantsBindEvent
import com.example.gexiaotu.model.CodeBrandListModel
import com.example.gexiaotu.model.IssuedListModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.GlideUtils
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response
import org.greenrobot.eventbus.EventBus

class IssuedActivity : BaseActivity() {
    override fun initLayout(): Int {
        return R.layout.activity_issued
    }

    /**
     * Deletions change this list in place and then pass it to the adapter again, so adapter
     * positions always match indices here.
     */
    private val mList: ArrayList<CodeBrandListModel.InfoBean> = ArrayList()
    private var mAdapter: IssuedAdapter = IssuedAdapter()
    /**
     * An empty string means no agent is chosen yet; only updateData sets it, and the confirm
     * handler checks it first.
     */
    private var g_id = ""
    private lateinit var resultLauncher: ActivityResultLauncher<Intent>
    private var issuedModel: IssuedListModel = IssuedListModel()

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "下发"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { context?.finish() }

        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recycler).adapter = mAdapter

        // The caller must put an ArrayList of InfoBean under "list"; the unchecked cast assumes
        // that type.
        mList.addAll(intent.getSerializableExtra("list") as ArrayList<CodeBrandListModel.InfoBean>)
        mAdapter.setList(mList)
        findViewById<TextView>(R.id.tv_num).text = "数量x${mList.size}"

        initListener()
    }

    private fun initListener() {
        // 确认下发
        findViewById<TextView>(R.id.btn_add).setOnClickListener {
            // The agent check runs before the list check, so when neither is set only the agent
            // prompt appears.
            if (g_id.isEmpty()) {
                ToastUtil.showShort(context, "请先选择代理")
            } else if (mList.isEmpty()) {
                ToastUtil.showShort(context, "请选择码牌")
            } else {
                allotMyQrcode(g_id)
            }
        }
        // The launcher is assigned before the search row's click listener, so the lateinit field
        // is ready whenever that row is tapped.
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result?.resultCode == RESULT_OK) {
                val data: Intent? = result.data
                // IssuedListActivity returns the tapped agent under the same "data" key.
                issuedModel = data?.getSerializableExtra("data") as IssuedListModel
                updateData(issuedModel)
            }
        }
        // 选择代理
        findViewById<LinearLayout>(R.id.search_layout).setOnClickListener {
            val intent: Intent = Intent(context, IssuedListActivity::class.java)
            resultLauncher.launch(intent)
        }

        // 删除列表
        mAdapter.addChildClickViewIds(R.id.iv_delete)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_delete -> {
                    // For example, deleting position 1 of 3 rows leaves 2 items, and the label
                    // then reads "数量x2".
                    mList.removeAt(position)
                    mAdapter.setList(mList)
                    findViewById<TextView>(R.id.tv_num).text = "数量x${mList.size}"
                }
                else -> {}
            }
        }
    }

    private fun updateData(bean: IssuedListModel) {
        findViewById<TextView>(R.id.tv_name).text = bean.u_name
        findViewById<TextView>(R.id.tv_phone).text = bean.u_sj
        GlideUtils.loadAvatar(context, bean.u_headimgurl, findViewById(R.id.iv_avatar))
        findViewById<LinearLayout>(R.id.ll_user).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rl_empty).visibility = View.GONE
        // The numeric id is stored as text and later sent as the "g_id" parameter.
        g_id = bean.id.toString()
    }

    /**
     * 下发码牌给代理
     */
    private fun allotMyQrcode(u_id: String) {
        // The qrcodes are collected in list order, one per remaining row.
        val qrcodeList: ArrayList<String> = ArrayList()
        for (i in 0 until mList.size) {
            qrcodeList.add(mList[i].qrcode.toString())

        }
        // Only g_id goes into the shared params; the qrcode list is handed to the callback
        // constructor along with the key "l_qrcode".
        val params = OkClient.getParamsInstance().params
        params?.put("g_id", u_id)
        context?.let {
            if (params != null) {
                OkClient.getInstance()?.post2(
                    params,
                    "Shop/AllotMyQrcode",
                    object : OkClient.EntityCallBack3<NewServiceModel>
                        ("AllotMyQrcode", qrcodeList, "l_qrcode", it, NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            val body = response!!.body()
                            if (body != null) {
                                // Only status "1" counts as success; any other status leaves the
                                // screen open with no message from here.
                                if ("1" == body.status) {
                                    ToastUtil.showShort(this@IssuedActivity.context, "下发成功")
                                    // The event is posted before finish so subscribers can react
                                    // to the new binding.
                                    EventBus.getDefault().post(MerchantsBindEvent())
                                    finish()
                                }
                            }
                        }
                    })
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
