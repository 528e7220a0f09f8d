/*
 * Lists the shop's payment codes and lets the user share, unbind, edit or add them. mList backs
 * the adapter. getShopQrcodeList appends fetched items to it, so each reload path first clears
 * mList and pushes the empty list before refetching. Row buttons route to ShareCodeActivity, to
 * unpinlessShopQrcode, or to SetCodeActivity in edit mode. Scanning a code opens SetCodeActivity
 * with type "2". A SetCodeEvent from EventBus, received between onStart and onDestroy, triggers
 * the same clear-and-reload.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.CodeListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.SetCodeEvent
import com.example.gexiaotu.model.CodeListModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions
import com.lzy.okgo.model.Response

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *@function 收款码管理
 */
class CodeListActivity : BaseActivity() {
    /**
     * The adapter reports positions that are used as indexes into this list, so it must always
     * hold exactly what adapter.setList last received.
     */
    val mList = mutableListOf<CodeListModel>()

    var adapter = CodeListAdapter()

    override fun initLayout(): Int {
        return R.layout.activity_code_list
    }

    private val barcodeLauncher = registerForActivityResult(ScanContract()) { result: ScanIntentResult ->
        if (result.contents == null) {
            val originalIntent = result.originalIntent
            if (originalIntent == null) {
                ToastUtil.showShort(context, "取消扫码")
            } else if (originalIntent.hasExtra("MISSING_CAMERA_PERMISSION")) {
                ToastUtil.showShort(context, "Cancelled due to missing camera permission")
            }
        } else {
            val contents = result.contents
            // Only the presence of '=' is checked here, which still guarantees split returns at
            // least two parts. The id is the segment after the first '=', as in CodeCardActivity,
            // but type "2" is added.
            if (contents.contains("https://qrpay.example/") && contents.contains("=")) {
                val strings = contents.split("=")
                startActivity(
                    Intent(context, SetCodeActivity::class.java).putExtra("id", strings[1])
                        .putExtra("type", "2")
                )
            } else {
                ToastUtil.showShort(context, "无法识别，请确认是否为收款码")
            }
        }
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "收款码"

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        getShopQrcodeList()

        findViewById<ImageView>(R.id.btn_add).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val options = ScanOptions()
                    .setOrientationLocked(false)
                    .setCaptureActivity(CustomScannerActivity::class.java)
                barcodeLauncher.launch(options)
            }

        })
        // Only the view ids registered here reach the child-click listener below. Taps elsewhere
        // on the row are ignored by it.
        adapter.addChildClickViewIds(R.id.tv_share, R.id.ll_delete, R.id.cl_code_list_item)
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.tv_share -> {
                    startActivity(
                        Intent(context, ShareCodeActivity::class.java).putExtra(
                            "id",
                            mList[position].sq_id
                        )
                    )
                }
                R.id.ll_delete -> {
                    unpinlessShopQrcode(mList[position].sq_id.toString())
                }
                // Tapping the whole row opens SetCodeActivity for an existing code, passing its
                // sq_id, subsidy_rate, qrcode and edit = true.
                R.id.cl_code_list_item -> {
                    startActivity(
                        Intent(context, SetCodeActivity::class.java).putExtra(
                            "id",
                            mList[position].sq_id
                        ).putExtra("subsidy_rate", mList[position].subsidy_rate)
                            .putExtra("code", mList[position].qrcode).putExtra("edit", true)
                    )
                }
            }

        }
    }

    /**
     * The code argument is the row's sq_id, sent under the key "sq_id". The put uses a safe call
     * because params may be null, and the function returns before posting in that case.
     */
    private fun unpinlessShopQrcode(code: String) {
        val params = OkClient.paramsInstance.params
        params?.put("sq_id", code)
        val context = context ?: return
        params ?: return
        OkClient.instance?.post(params,
            "DtShop/unpinlessShopQrcode",
            object : OkClient.EntityCallBack<NewServiceModel>(
                "UnpinlessShopQrcode",
                context, NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    response!!.body()?.let {
                        if ("1" == it.status) {
                            ToastUtil.showShort(this@CodeListActivity.context, "解绑成功")

                            // Clearing and showing the empty list before refetching matters
                            // because getShopQrcodeList appends. Without it, every unbind would
                            // duplicate the remaining rows.
                            mList.clear()
                            adapter.setList(mList)
                            getShopQrcodeList()
                        }
                    }
                }

            })
    }

    /**
     * Decrypts data, parses it as an array of CodeListModel, appends it to mList and resets the
     * adapter. A status other than "1" leaves the current list untouched.
     */
    fun getShopQrcodeList() {
        val params = OkClient.paramsInstance.params
        val context = context ?: return
        params ?: return
        OkClient.instance?.post(params,
            "DtShop/GetShopQrcodeList",
            object : OkClient.EntityCallBack<NewServiceModel>(
                "GetShopQrcodeList",
                context, NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    response!!.body()?.let {
                        if ("1" == it.status) {
                            val decryptStr = EncryptUtil.httpdecrypt(it.data)
                            val list = Gson().fromJson(decryptStr, Array<CodeListModel>::class.java)
                            mList.addAll(list.toMutableList())
                            adapter.setList(mList)
                        }
                    }
                }

            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SetCodeEvent) {
        // Same clear-then-append reload as after unbinding. A code saved in SetCodeActivity then
        // appears without leaving this screen.
        mList.clear()
        adapter.setList(mList)
        getShopQrcodeList()
    }

    override fun onStart() {
        super.onStart()
        // The guard is needed because onStart repeats on each return to the foreground and
        // EventBus rejects double registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering only here keeps events flowing while SetCodeActivity covers this screen.
        EventBus.getDefault().unregister(this)
    }
}
