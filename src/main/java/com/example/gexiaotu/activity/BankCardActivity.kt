/*
 * Lets the user see their bank cards and start adding or binding one. loadData posts to
 * "Financial/BankCardAll", decrypts the returned data with EncryptUtil.httpdecrypt, parses it into
 * BankCardModel items, appends them to mList and hands that list to bankCardAdapter. Tapping an
 * item's tv_bind_card opens BankCardAddActivity with that card's id. If the list comes back empty,
 * add_card_tv gets the add-card label, and onClick uses that label to decide whether to open
 * BankCardAddActivity without an id. A BankCardEvent arriving over EventBus clears the list and
 * reloads it; registration happens in onStart and unregistration in onDestroy.
 */
package com.example.gexiaotu.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.BankCardAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.BankCardEvent
import com.example.gexiaotu.model.BankCardModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.okgo.OkClient

import com.alibaba.fastjson.JSONArray

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BankCardActivity: BaseActivity(),View.OnClickListener {
    override fun initLayout(): Int {
        return R.layout.activity_bank_card
    }

    /**
     * Backing list that is passed to the adapter through setList; positions from item clicks index
     * into it, so it must hold the same items the adapter shows.
     */
    internal val mList =  ArrayList<BankCardModel>()
    internal var bankCardAdapter=BankCardAdapter()
    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "收款账户"
        findViewById<RecyclerView>(R.id.recycler).layoutManager=LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recycler).adapter=bankCardAdapter
        // Passed to the adapter unchanged; it is null when the starting intent has no "type"
        // extra.
        bankCardAdapter.type = intent.getStringExtra("type")
        loadData()
        initListener()

    }

    private fun initListener() {
        // The child view id must be registered here, or the child click listener below is not
        // called for it.
        bankCardAdapter.addChildClickViewIds(R.id.tv_bind_card)
        bankCardAdapter.setOnItemChildClickListener(OnItemChildClickListener { adapter, view, position ->
            when (view?.id) {
                R.id.tv_bind_card -> {
                    // The position indexes mList, so the tapped card's id is sent to
                    // BankCardAddActivity under the "id" extra.
                    startActivity(Intent(context, BankCardAddActivity::class.java).putExtra("id",mList[position].id))
                }

            }
        })

    }

    /**
     * Posts the card id to "BankCard/DeleteBankCard"; on status "1" it empties mList and refreshes
     * the adapter without reloading from the server.
     */
    private fun DeleteBankCard(id:String){
        val params = OkClient.getParamsInstance().params

        if (params != null) {
            params.put("id", id)
        }

        context?.let {
            if (params != null) {
                OkClient.getInstance()?.post(params, "BankCard/DeleteBankCard", object : OkClient.EntityCallBack<NewServiceModel>("DeleteBankCard", it, NewServiceModel::class.java) {
                    override fun onSuccess(response: com.lzy.okgo.model.Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val model = response!!.body()
                        if (model != null && "1" == model.status) {
                            ToastUtil.showShort(context, "删除成功")
                            mList.clear()
                            bankCardAdapter.notifyDataSetChanged()
                        }
                    }
                })
            }
        }
    }

    /**
     * Appends results to mList rather than replacing it, so a caller wanting a fresh list must
     * clear mList first, as onEvent does.
     */
    private fun loadData(){
        val params = OkClient.getParamsInstance().params
        context?.let {
            if (params != null) {
                OkClient.getInstance()?.post(params, "Financial/BankCardAll", object : OkClient.EntityCallBack<NewServiceModel>("BankCardAll", it, NewServiceModel::class.java) {
                    override fun onSuccess(response: com.lzy.okgo.model.Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val model = response!!.body()
                        if (model != null && "1" == model.status) {
                            var jsonresult = model.data
                            // The server's data field is passed through EncryptUtil.httpdecrypt
                            // first, and only the result is parsed as a JSON array.
                            var s= EncryptUtil.httpdecrypt(jsonresult)
                            var list= JSONArray.parseArray(s,BankCardModel::class.java)
                            // A non-empty result hides the label; an empty one sets the add-card
                            // text, which onClick later compares against.
                            if (list.isNotEmpty()){
                                findViewById<TextView>(R.id.add_card_tv).visibility=View.GONE
                                mList.addAll(list)
                                bankCardAdapter.setList(mList)
                            }else{
                                findViewById<TextView>(R.id.add_card_tv).text="添加银行卡"
                            }

                        }
                    }
                })
            }
        }
    }

    /**
     * Runs on the main thread, so it can touch the adapter. It clears first because loadData only
     * appends; otherwise the same cards would be listed twice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: BankCardEvent) {
        mList.clear()
        bankCardAdapter.setList(mList)
        loadData()
    }


    override fun onStart() {
        super.onStart()
        // The check avoids a second registration when onStart runs again after the activity
        // returns from the background.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @SuppressLint("ResourceType")
    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.tv_title_back -> {
                finish()
            }

            R.id.add_card_tv -> {
                // Only opens the add screen when loadData found no cards and set this exact text;
                // otherwise the tap does nothing.
                if (findViewById<TextView>(R.id.add_card_tv).text=="添加银行卡"){
                    startActivity(Intent(context,BankCardAddActivity::class.java))
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onStart so no further BankCardEvent reaches a destroyed
        // activity.
        EventBus.getDefault().unregister(this)

    }
}
