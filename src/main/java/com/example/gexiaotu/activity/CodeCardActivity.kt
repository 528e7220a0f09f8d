/*
 * Shows the shop's payment-code business card and lets the user scan a new payment code. initData
 * wires the back, scan and phone buttons, then calls loadData, which fetches the shop QR-code
 * state, decrypts it and fills the contact name and phone views. A scan whose text matches the
 * expected payment-code prefix opens SetCodeActivity with the id taken from the text. The activity
 * subscribes to EventBus from onStart until onDestroy and finishes itself when a SetCodeEvent
 * arrives.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.SetCodeEvent
import com.example.gexiaotu.model.CodeCardModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.PermissionUtil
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
 *@function 收款码名片
 */
class CodeCardActivity : BaseActivity() {
    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity reaches STARTED. Null contents means the scanner closed without reading
     * a code.
     */
    private val barcodeLauncher = registerForActivityResult(ScanContract()) { result: ScanIntentResult ->
        if (result.contents == null) {
            val originalIntent = result.originalIntent
            // A null original intent means the user backed out of the scanner, and the
            // missing-permission extra means the camera was denied. Any other null-content case
            // shows no message.
            if (originalIntent == null) {
                ToastUtil.showShort(context, "取消扫码")
            } else if (originalIntent.hasExtra("MISSING_CAMERA_PERMISSION")) {
                ToastUtil.showShort(context, "Cancelled due to missing camera permission")
            }
        } else {
            val contents = result.contents
            // The size check guarantees index 1 exists. The id is the text between the first and
            // second '=', so "…?id=42" gives "42" and "…?a=1=2" gives "1".
            if (contents.contains("https://qrpay.example/") && contents.split("=").size > 1) {
                val strings = contents.split("=")
                startActivity(
                    Intent(context, SetCodeActivity::class.java).putExtra("id", strings[1])
                )
            } else {
                ToastUtil.showShort(context, "无法识别，请确认是否为收款码")
            }
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_code_card
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }

        })

        findViewById<ImageView>(R.id.btn_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // With the orientation unlocked, the scanner follows device rotation, and its
                // screen is CustomScannerActivity rather than the library default.
                val options = ScanOptions()
                    .setOrientationLocked(false)
                    .setCaptureActivity(CustomScannerActivity::class.java)
                barcodeLauncher.launch(options)

            }

        })


        findViewById<TextView>(R.id.tv_phone).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The call is placed only when PermissionUtil.CALL_PHONE returns true. The number
                // is whatever tv_phone currently shows, which loadData fills from bd_user_phone.
                if (PermissionUtil.CALL_PHONE(context!!)) {
                    val intent = Intent(Intent.ACTION_CALL)
                    val data = Uri.parse("tel:" + findViewById<TextView>(R.id.tv_phone).text.toString())
                    intent.data = data
                    startActivity(intent)
                }
            }

        })
        loadData()
    }

    /**
     * Posts the shared params with no extra keys and returns silently if context or params is
     * null. Views change only when status is "1". Any other status leaves them as laid out.
     */
    private fun loadData() {
        val params = OkClient.paramsInstance.params
        val context = context ?: return
        params ?: return
        OkClient.instance?.post(params,
            "DtShop/GetShopQrcodeState",
            object : OkClient.EntityCallBack<NewServiceModel>(
                "GetShopQrcodeState",
                context, NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    response!!.body()?.let {
                        if ("1" == it.status) {
                            val decryptStr = EncryptUtil.httpdecrypt(it.data)
                            val codeCardModel = Gson().fromJson(decryptStr, CodeCardModel::class.java)
                            findViewById<TextView>(R.id.tv_business).text = codeCardModel.bd_user_name
                            findViewById<TextView>(R.id.tv_phone).text = codeCardModel.bd_user_phone
                        }
                    }
                }

            })
    }

    /**
     * Delivered on the main thread, so finish() is called safely from the UI thread. Completing a
     * code setup therefore also closes this card.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SetCodeEvent) {
        finish()
    }

    override fun onStart() {
        super.onStart()
        // onStart runs on every return to the foreground, and EventBus throws if the same
        // subscriber registers twice, hence the guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with onStart, which keeps the subscription alive while the activity is stopped
        // behind SetCodeActivity, so the event still reaches it.
        EventBus.getDefault().unregister(this)
    }


}
