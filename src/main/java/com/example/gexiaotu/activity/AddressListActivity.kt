/*
 * Shows the user's shipping addresses from the server, lets each row be deleted or opened for
 * editing, and returns a tapped address to the caller when the "formOrder" extra was true.
 * initData attaches the adapter and an add-address footer, loads the list, then wires the
 * listeners. mList is shared by the loader and the click handlers, which index it by adapter
 * position, so it must hold the same rows in the same order as the adapter. The list reloads after
 * a successful delete and on every AddressEvent, received through EventBus between onStart and
 * onDestroy.
 */
package com.example.gexiaotu.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.AddressListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.AddressEvent
import com.example.gexiaotu.model.AddressModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response

import kotlinx.android.synthetic.main.activity_refresh_recycler_view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AddressListActivity : BaseActivity() {

    val mList = ArrayList<AddressModel>()

    private var fromOrder = false

    var adapter = AddressListAdapter()

    override fun initLayout(): Int {
        return R.layout.activity_refresh_recycler_view
    }

    override fun initData() {

        tv_title.text = "收货地址"
        // When the extra is absent this stays false, and tapping a row then does nothing.
        fromOrder = intent.getBooleanExtra("formOrder", false)

        rv_list.layoutManager = LinearLayoutManager(context)
        rv_list.adapter = adapter

        // The footer is added once here and is never rebuilt by the reloads below.
        adapter.addFooterView(getFooterView())

        GetAddressList()

        initListener()
    }

    private fun initListener() {

        iv_back.setOnClickListener {
            setResult(50)
            finish()
        }

        // Child clicks are delivered only for view ids registered here, so both buttons must be
        // listed.
        adapter.addChildClickViewIds(R.id.tv_delete)
        adapter.addChildClickViewIds(R.id.tv_modify)
        // position indexes mList directly; this holds only because every load passes mList itself
        // to adapter.setList.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.tv_delete) {
                DeleteAddress(mList[position].id.toString())
            } else if (view.id == R.id.tv_modify) {
                // The edit screen gets the whole AddressModel; this screen has no reload on return
                // and refreshes only through onEvent.
                startActivity(Intent(context, AddressAddActivity::class.java).putExtra("isModify",true)
                    .putExtra("addressBean",mList[position]))
            }
        }
        // Outside the order flow a row tap is ignored, so only the buttons act.
        adapter.setOnItemClickListener { adapter, view, position ->

            if (fromOrder) {
                var intent = Intent()
                intent.putExtra("data", mList[position])
                // The caller reads the chosen AddressModel under the key "data" with RESULT_OK.
                setResult(Activity.RESULT_OK,intent)
                finish()
            }
        }

    }

    private fun getFooterView() : View {
        var view = TextView(context)
        view.text = "+ 添加收货地址"
        // LayoutParams take pixels, so the height of 150 and the margins are raw pixels.
        var layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 150)
        layoutParams.setMargins(10,50,10,0)
        view.gravity = Gravity.CENTER
        view.setBackgroundResource(R.drawable.shape_solid_login_corner_5)
        view.setTextColor(Color.WHITE)
        view.layoutParams = layoutParams
        view.setOnClickListener {
            // The footer opens the add screen with type "2" and without isModify, unlike the edit
            // button.
            startActivity(Intent(context, AddressAddActivity::class.java).putExtra("type","2"))
        }
        return view
    }

    /**
     * Posts the id as "ad_id"; only status "1" triggers the toast and the reload, and any other
     * response leaves the list as it was.
     */
    private fun DeleteAddress(id : String) {
        var params = OkClient.getParamsInstance().params

        params?.put("ad_id", "$id")
        context?.let { context ->

            params?.let { params ->

                OkClient.getInstance()?.post2(
                    params,
                    "CoinMall/DeleteAddress",
                    object :
                        OkClient.EntityCallBack<NewServiceModel>("DeleteAddress"  , context , NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)

                            var bean = response!!.body()

                            if (null != bean && "1" == bean.status) {
                                ToastUtil.showShort(this@AddressListActivity.context, "删除成功")
                                // The list and the adapter are emptied together so that no row
                                // stays visible without a matching entry until the reload arrives.
                                mList.clear()
                                adapter.setList(mList)
                                // The reload refills mList from the server, so the deleted row
                                // does not come back.
                                GetAddressList()
                            }
                        }
                    })

            }
        }
    }

    /**
     * Replaces the contents of mList with the response. Only a non-null body with
     * status "1" changes the list. The payload is decrypted before it is parsed.
     */
    fun GetAddressList() {

        var params = OkClient.getParamsInstance().params

        context?.let { context ->

            params?.let { params ->

                OkClient.getInstance()?.post2(
                    params,
                    "CoinMall/GetAddressList",
                    object :
                        OkClient.EntityCallBack<NewServiceModel>("GetAddressList"  , context , NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)

                            var bean = response!!.body()

                            if (null != bean && "1" == bean.status) {
                                // The data field is decrypted first and the resulting JSON array
                                // is parsed into AddressModel rows.
                                var result = com.alibaba.fastjson.JSONArray.parseArray(
                                    EncryptUtil.httpdecrypt(bean.data),
                                    AddressModel::class.java
                                )

                                // Clearing before adding keeps repeated loads from duplicating
                                // rows; a null parse result leaves the list empty.
                                mList.clear()
                                result?.let {
                                    mList.addAll(it)
                                }

                                adapter.setList(mList)

                            }
                        }
                    })
            }
        }

    }

    /**
     * Any AddressEvent triggers a full reload, whatever the event holds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AddressEvent) {
        GetAddressList()
    }


    override fun onStart() {
        super.onStart()

        // onStart runs on every return to the foreground, and EventBus rejects registering the
        // same subscriber twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Unregistering only here means events still reload the list while the screen is stopped
        // in the background.
        EventBus.getDefault().unregister(this)
    }

}
