/*
 * Lets the user pick a shop from a searchable list and bind it to the QR code given by the
 * launching intent's extras. initData sets up the list and starts a first getShopQrcodeList fetch
 * with an empty shop_name. Submitting a search stores the typed text, empties mList and fetches
 * again. Each fetch decrypts the payload, parses it into rows and appends them to mList for the
 * adapter. The bind button opens a confirm dialog whose OK calls bindShopQrcode with that row's
 * id; a status of "1" posts MerchantsBindEvent and closes the activity.
 */
package com.example.gexiaotu.activity

import android.content.Context
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.KeyboardUtils
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.MerchantsListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.MerchantsBindEvent
import com.example.gexiaotu.model.MerchantsListModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.ViewUtils
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response

import kotlinx.android.synthetic.main.activity_merchants_bind.*

import org.greenrobot.eventbus.EventBus

class MerchantsBindActivity : BaseActivity() {
    /**
     * Rows shown by mAdapter; click positions index into this list, so it must stay in the same
     * order as what was last passed to setList.
     */
    val mList = mutableListOf<MerchantsListModel>()
    var mAdapter = MerchantsListAdapter()

    /**
     * Search filter sent as shop_name on every list request; it stays empty until the user submits
     * a search.
     */
    private var shop_name: String = ""

    override fun initLayout(): Int {
        return R.layout.activity_merchants_bind
    }

    override fun initData() {
        tv_title.text = "绑定商户"
        iv_back.setOnClickListener {
            context?.finish()
        }

        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = mAdapter

        getShopQrcodeList()
        initListener()
    }

    private fun initListener() {
        et_search.setOnEditorActionListener { v, actionId, event ->
            KeyboardUtils.hideSoftInput(et_search)
            // Only the keyboard's search action starts a new query; returning true consumes it,
            // and false leaves any other action to default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val imm =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(
                    currentFocus!!.windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
                shop_name = et_search.text.toString()
                // Old rows are cleared and shown as empty before the request, because the fetch
                // appends to mList rather than replacing it.
                mList.clear()
                mAdapter.setList(mList)
                getShopQrcodeList()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        mAdapter.addChildClickViewIds(R.id.tv_bind)
        mAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.tv_bind -> {
                    // The dialog shows the launching intent's "code" extra; if that extra is
                    // absent, string interpolation yields the text "null".
                    ViewUtils.showBindCodeDialog(context, false, "${intent.getStringExtra("code")}", object : ViewUtils.OnTipsDialogClickCallback{
                        override fun clickOk() {
                            bindShopQrcode("${mList[position].id}")
                        }
                    })
                }
            }
        }
    }

    /**
     * Sends the launching intent's "sq_id" extra with the chosen shop id; the response is acted on
     * only when its status is "1".
     */
    internal fun bindShopQrcode(shopId: String) {
        loadingDialog?.show()
        val params = OkClient.getParamsInstance().params
        params?.put("sq_id", intent.getStringExtra("sq_id"))
        params?.put("shop_id", shopId)
        val activity = context
        if (activity == null || params == null) return
        OkClient.getInstance()?.post2(params, "Shop/BindShopQrcode", object :
            OkClient.EntityCallBack<NewServiceModel?>(
                "BindShopQrcode",
                activity, NewServiceModel::class.java
            ) {

            override fun onSuccess(response: Response<NewServiceModel?>) {
                super.onSuccess(response)
                loadingDialog?.dismiss()

                val data = response.body()
                if (data == null || "1" != data.status) return

                ToastUtil.showShort(context, "绑定成功")
                // Posting MerchantsBindEvent lets subscribers elsewhere react to the new binding
                // before this screen closes.
                EventBus.getDefault().post(MerchantsBindEvent())
                finish()
            }
        })
    }

    private fun getShopQrcodeList() {
        loadingDialog?.show()
        val params = OkClient.getParamsInstance().params
        params?.put("shop_name", shop_name)
        val activity = context
        if (activity == null || params == null) return
        OkClient.getInstance()?.post2(params, "Shop/GetBindShopList", object :
            OkClient.EntityCallBack<NewServiceModel?>(
                "GetBindShopList",
                activity, NewServiceModel::class.java
            ) {

            override fun onSuccess(response: Response<NewServiceModel?>) {
                super.onSuccess(response)
                loadingDialog?.dismiss()

                val data = response.body()
                if (data == null || "1" != data.status) return

                // The payload in data.data is encrypted; it is decrypted to a JSON array and then
                // parsed into MerchantsListModel rows.
                val model = EncryptUtil.httpdecrypt(data.data)
                val result = Gson().fromJson(model, Array<MerchantsListModel>::class.java).toMutableList()
                mList.addAll(result)

                mAdapter.setList(mList)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
