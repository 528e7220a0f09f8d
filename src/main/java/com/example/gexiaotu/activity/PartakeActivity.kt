/*
 * Shows the profit-splitting shops for the shop id passed in the intent's "shop_id" extra and lets
 * the user pick one to bind. initData wires the views and calls getSplitsShop, which posts to
 * UserInfo/GetSplitsShop, decrypts the reply into a SplitsShopModel and switches between three
 * layouts: already bound, a selectable list, or an empty state. Tapping a row stores its id in
 * splits_shop_id, and the bind button sends that id through setSplitsShop. After a successful
 * bind, or when a BankCardEvent arrives on the EventBus, mList is cleared and reloaded from the
 * server.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.PartakeListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.BankCardEvent
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.SplitsShopModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PartakeActivity : BaseActivity() {

    /**
     * mAdapter is always handed mList itself, and getSplitsShop only appends to mList, so every
     * reload must be preceded by mList.clear() or rows would appear twice.
     */
    var mAdapter = PartakeListAdapter()
    var mList = ArrayList<SplitsShopModel.LShopBean>()
    /**
     * Holds the id of the last tapped row as a string; it stays empty until a row is tapped, and
     * it is kept across reloads.
     */
    private var splits_shop_id = ""
    override fun initLayout(): Int = R.layout.activity_partake

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.partake_empty_image).setOnClickListener {
            startActivity(Intent(this,FaceRegisterAddActivity::class.java))
        }
        findViewById<RecyclerView>(R.id.recycler).apply {
            layoutManager = LinearLayoutManager(this@PartakeActivity.context)
            adapter = mAdapter
        }
        // The loop clears isOpen on every row, including the tapped one, so the toggle below
        // always leaves the tapped row true. For rows A (open) and B, tapping B gives A=false and
        // B=true, and tapping B again still gives B=true.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val dataBean = mList[position]
            // only one shop can be selected at a time
            for (i in 0 until mList.size) {
                mList[i].isOpen = false
            }
            splits_shop_id = dataBean.id.toString()
            dataBean.isOpen = !dataBean.isOpen
            // The whole list is redrawn because the previously selected row could be any position.
            adapter.notifyDataSetChanged()
        }
        findViewById<TextView>(R.id.tv_bind).setOnClickListener {
            // Blocks the request until a row has been tapped at least once.
            if (splits_shop_id.isEmpty()){
                ToastUtil.showShort(context,"请选择商家")
                return@setOnClickListener
            }

            setSplitsShop()
        }
        getSplitsShop()
    }

    private fun setSplitsShop() {
        // If params or context is null, the let blocks skip the request silently; the target shop
        // always comes from the "shop_id" intent extra.
        val params = OkClient.getParamsInstance()?.params
        params?.put("shop_id", intent.getStringExtra("shop_id"))
        params?.put("splits_shop_id",splits_shop_id)
        context?.let { context ->
            params?.let {
                OkClient.getInstance()?.post2(it, "UserInfo/SetSplitsShop",
                    object : OkClient.EntityCallBack<NewServiceModel>(
                        "SetSplitsShop",
                        context,
                        NewServiceModel::class.java
                    ) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            response!!.body()?.let {
                                // Only status "1" counts as success; any other status leaves the
                                // list and selection untouched and shows no message.
                                if ("1" == it.status) {
                                    ToastUtil.showShort(context,"绑定成功")
                                    mList.clear()
                                    mAdapter.setList(mList)
                                    getSplitsShop()
                                }
                            }
                        }
                    }
                )
            }
        }
    }


    fun getSplitsShop() {
        val params = OkClient.getParamsInstance()?.params
        params?.put("shop_id", intent.getStringExtra("shop_id"))
        context?.let { context ->
            params?.let {
                OkClient.getInstance()?.post2(it, "UserInfo/GetSplitsShop",
                    object : OkClient.EntityCallBack<NewServiceModel>("GetSplitsShop", context, NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            response!!.body()?.let {
                                if ("1" == it.status) {
                                    // The response data is encrypted, so it is decrypted before
                                    // Gson parses it; this local context shadows the outer one
                                    // inside the block.
                                    val context = EncryptUtil.httpdecrypt(it.data)
                                    val data = Gson().fromJson(context, SplitsShopModel::class.java)
                                    // When is_splits is "1", the bind area is hidden and the list
                                    // is shown with adapter type "1".
                                    if ("1" == data.is_splits) {
                                        findViewById<LinearLayout>(R.id.ll_bind).visibility = View.GONE
                                        findViewById<LinearLayout>(R.id.ll_partake).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.partake_empty_image).visibility = View.GONE
                                        findViewById<TextView>(R.id.partake_ratio).text = "${data.splits_rate}%"
                                        data.l_shop?.let { l_shop -> mList.addAll(l_shop) }
                                        mAdapter.setType("1")
                                        mAdapter.setList(mList)
                                    } else {
                                        findViewById<LinearLayout>(R.id.ll_bind).visibility = View.VISIBLE
                                        // Not yet bound but shops exist: the list is shown with
                                        // type "0" and the bind button gets the active background
                                        // and is made clickable.
                                        if (data.l_shop!=null&&!data.l_shop.isNullOrEmpty()){
                                            findViewById<LinearLayout>(R.id.ll_partake).visibility = View.VISIBLE
                                            findViewById<TextView>(R.id.tv_bind_text).visibility = View.GONE
                                            findViewById<ImageView>(R.id.partake_empty_image).visibility = View.GONE
                                            findViewById<TextView>(R.id.partake_ratio).text = "${data.splits_rate}%"
                                            data.l_shop?.let { l_shop -> mList.addAll(l_shop) }
                                            mAdapter.setType("0")
                                            mAdapter.setList(mList)
                                            findViewById<TextView>(R.id.tv_bind).setBackgroundResource(R.drawable.shape_solid_classify_corner_35)
                                            findViewById<TextView>(R.id.tv_bind).isClickable = true
                                        }else{
                                            findViewById<LinearLayout>(R.id.ll_partake).visibility = View.GONE
                                            findViewById<TextView>(R.id.tv_bind_text).visibility = View.VISIBLE
                                            findViewById<TextView>(R.id.tv_bind_text).text = "绑定自己手机号的商家，承担让利比例（${data.splits_rate}%）"
                                            findViewById<ImageView>(R.id.partake_empty_image).visibility = View.VISIBLE
                                            findViewById<TextView>(R.id.tv_bind).setBackgroundResource(R.drawable.shape_solid_gray_ce_corner_35)
                                            findViewById<TextView>(R.id.tv_bind).isClickable = false
                                        }
                                    }
                                }
                            }
                        }
                    }
                )
            }
        }
    }


    /**
     * MAIN thread mode is needed because the handler touches the adapter; it clears before
     * reloading for the same reason as setSplitsShop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: BankCardEvent) {
        mList.clear()
        mAdapter.setList(mList)
        getSplitsShop()
    }

    override fun onStart() {
        super.onStart()
        // onStart runs on every return to the foreground, and EventBus throws if the same
        // subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Unregistering only here means events are still delivered while the activity is stopped.
        EventBus.getDefault().unregister(this)
    }

}
