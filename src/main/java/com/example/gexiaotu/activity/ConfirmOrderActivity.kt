/*
 * Lets the user attach a courier and tracking number to an existing order and submit them. On
 * start it reads the order from the intent, shows its recipient details and requests the courier
 * list, which fills mList. The courier picker is built from mList and sets param1, while the
 * tracking number is typed or scanned into et_number. Submitting is blocked until both are
 * present; a successful reply posts an OrderEvent and closes the screen.
 */
package com.example.gexiaotu.activity

import android.app.Activity
import android.graphics.Color
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.OrderEvent
import com.example.gexiaotu.model.GetBankDictBean
import com.example.gexiaotu.model.MyOrderModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.alibaba.fastjson.JSONArray
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response

import org.greenrobot.eventbus.EventBus

class ConfirmOrderActivity : BaseActivity() {
    private var orderModel: MyOrderModel? = null
    /**
     * Stays empty until a courier is picked in showPicker, so an empty value means no courier has
     * been chosen yet.
     */
    private var param1: String = ""
    /**
     * Filled only once the courier list request succeeds; until then the picker opens with no
     * entries.
     */
    val mList = ArrayList<GetBankDictBean>()

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "填写单号"
        // Requires a MyOrderModel under "model" in the intent, because the cast and the later !!
        // accesses throw if it is missing.
        orderModel = intent.getSerializableExtra("model") as MyOrderModel
        findViewById<TextView>(R.id.tv_name).text = orderModel!!.sh_addr
        findViewById<TextView>(R.id.tv_phone).text = "${orderModel!!.sh_name} | ${orderModel!!.sh_sj}"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_company).setOnClickListener {
            showPicker()
        }
        findViewById<ImageView>(R.id.iv_sao).setOnClickListener {
            val options = ScanOptions()
                .setOrientationLocked(false)
                .setCaptureActivity(CustomScannerActivity::class.java)
            barcodeLauncher.launch(options)
        }
        findViewById<TextView>(R.id.btn_add).setOnClickListener {
            // Checks the courier first, so when both fields are empty only the courier prompt is
            // shown.
            if (param1.isEmpty()) {
                ToastUtil.showShort(context, "请选择快递公司")
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.et_number).text.toString().isEmpty()) {
                ToastUtil.showShort(context, "请输入快递单号")
                return@setOnClickListener
            }
            fillInOddNums()
        }
        // Runs in the background after the listeners are set, so the courier list may still be
        // empty on the first tap.
        getWuliuCom()
    }

    /**
     * Sends the order's o_dh, the chosen param1 and the entered number as kddh.
     */
    private fun fillInOddNums() {
        val params: HttpParams? = OkClient.getParamsInstance().params
        params?.put("o_dh", orderModel!!.o_dh)
        params?.put("param1", param1)
        params?.put("kddh", findViewById<EditText>(R.id.et_number).text.toString())
        val context: Activity? = context
        if (context != null && params != null) {
            OkClient.getInstance()?.post(params, "DtShop/FillInOddNums", object : OkClient.EntityCallBack<NewServiceModel>("FillInOddNums", context, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel>) {
                    super.onSuccess(response)
                    val body = response.body()
                    if (body != null) {
                        // Only status "1" counts as success; any other status leaves the screen
                        // open so the user can retry.
                        if ("1" == body.status) {
                            ToastUtil.showShort(context, "确认成功")
                            // Posts the event before finish so other subscribers can react to the
                            // submitted number.
                            EventBus.getDefault().post(OrderEvent())
                            finish()
                        }
                    }
                }
            })
        }
    }

    private fun getWuliuCom() {
        val params: HttpParams? = OkClient.getParamsInstance().params
        val context: Activity? = context
        if (context != null && params != null) {
            OkClient.getInstance()?.post(params, "DtShop/GetWuliuCom", object : OkClient.EntityCallBack<NewServiceModel>("GetWuliuCom", context, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel>) {
                    super.onSuccess(response)
                    val body = response.body()
                    if (body != null) {
                        if ("1" == body.status) {
                            // The courier list arrives encrypted
                            val list =
                                JSONArray.parseArray(EncryptUtil.httpdecrypt(body.data), GetBankDictBean::class.java)
                            // Appends without clearing, so a second call to this method would add
                            // the same couriers again.
                            mList.addAll(list)
                        }
                    }
                }
            })
        }
    }

    /**
     * Builds the labels in the same order as mList, so the picker index maps straight back to an
     * entry. For example, choosing the third label gives options1 = 2, and mList[2] supplies both
     * param1 and the shown name.
     */
    private fun showPicker() {
        val options1Items: MutableList<String?> = ArrayList()
        for (i in mList) {
            options1Items.add(i.codeName.toString())
        }
        val pvOptions = OptionsPickerBuilder(context, OnOptionsSelectListener { options1, _, _, _ ->
            if (options1 !in mList.indices) return@OnOptionsSelectListener
            param1 = mList[options1].param1.toString()
            findViewById<TextView>(R.id.tv_company).text = mList[options1].codeName
        })
            .setDividerColor(Color.BLACK)
            .setTextColorCenter(Color.BLACK)
            .setContentTextSize(20)
            .setOutSideCancelable(false)
            .setSubmitColor(Color.parseColor("#FFD400"))
            .setCancelColor(Color.parseColor("#cccccc")).build<String>()
        pvOptions.setNPicker(options1Items, null, null)
        pvOptions.show()
    }
    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the activity reaches STARTED.
     */
    private val barcodeLauncher = registerForActivityResult(
        ScanContract()
    ) { result: ScanIntentResult ->
        if (result.contents == null) {
            val originalIntent = result.originalIntent
            if (originalIntent == null) {
                ToastUtil.showShort(context, "Cancelled")
            } else if (originalIntent.hasExtra("MISSING_CAMERA_PERMISSION")) {
                ToastUtil.showShort(context, "Cancelled due to missing camera permission")
            }
        } else {
            // A scanned code replaces any number already typed.
            findViewById<EditText>(R.id.et_number).setText(result.contents)
        }
    }

    override fun initLayout() = R.layout.activity_confirm_order

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
