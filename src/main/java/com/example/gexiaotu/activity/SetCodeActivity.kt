/*
 * Binds a new code plate or edits an existing one, depending on the boolean "edit" extra. In bind
 * mode the code comes from the "id" extra or from a scan, and a confirm dialog leads to
 * DtShop/BindQrcodeByCode. In edit mode the code field is locked and a default checkbox is shown.
 * If that box is ticked, a confirm dialog runs before DtShop/EditShopQrcode; otherwise the request
 * is sent at once. Both modes send the subsidy rate picked from 3 to 20. When either request
 * returns status "1", it posts a SetCodeEvent on EventBus and closes the page.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.SetCodeEvent
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.KeyBoardUtils
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.ViewUtils
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions
import com.lzy.okgo.model.Response
import org.greenrobot.eventbus.EventBus

class SetCodeActivity : BaseActivity() {

    /**
     * Registered as a field so that the launcher exists before the activity starts, as the
     * activity result API requires.
     */
    private val barcodeLauncher = registerForActivityResult(
        ScanContract()
    ) { result: ScanIntentResult ->
        if (result.contents == null) {
            // Null contents with no original intent is treated as a user cancel. Null contents
            // with the missing-camera-permission extra gets its own toast. Any other null case
            // shows nothing.
            val originalIntent = result.originalIntent
            if (originalIntent == null) {
                ToastUtil.showShort(getContext(), "取消扫码")
            } else if (originalIntent.hasExtra("MISSING_CAMERA_PERMISSION")) {
                ToastUtil.showShort(getContext(), "Cancelled due to missing camera permission")
            }
        } else {
            // the scanned content carries the code after "="
            val resourData = result.contents.split("=")
            // For "abc=123" the split gives ["abc", "123"], so "123" fills the field. Text with no
            // "=" leaves the field untouched, and "a=b=c" yields "b".
            resourData.getOrNull(1)?.let { findViewById<EditText>(R.id.et_receiver_id).setText(it) }
        }
    }

    private val subList = ArrayList<String>()
    /**
     * Kept as text because it is sent as a request param and matched against the picker entries.
     * It defaults to "20" unless the edit intent supplies a rate.
     */
    var subsidyRate = "20"

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        if (intent.getBooleanExtra("edit", false)) {
            findViewById<TextView>(R.id.tv_title).text = "编辑码牌"
            findViewById<EditText>(R.id.et_receiver_id).setText(intent.getStringExtra("code"))
            // String interpolation makes this non-null, so a missing extra becomes the text
            // "null".
            subsidyRate = "${intent.getStringExtra("subsidy_rate")}"
            // Edit mode keeps the existing code fixed and hides the scan button, so only the rate
            // and the default flag can change.
            findViewById<EditText>(R.id.et_receiver_id).isClickable = false
            findViewById<EditText>(R.id.et_receiver_id).isFocusable = false
            findViewById<ImageView>(R.id.iv_sao).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_default).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_title).text = "绑定码牌"
            findViewById<EditText>(R.id.et_receiver_id).setText(intent.getStringExtra("id"))
            findViewById<ImageView>(R.id.iv_sao).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_default).visibility = View.GONE
        }

        findViewById<TextView>(R.id.btn_add).setOnClickListener {
            KeyBoardUtils.hideKeyboard(findViewById<TextView>(R.id.btn_add))

            // Blank codes are rejected before either mode's dialog or request runs.
            if (findViewById<EditText>(R.id.et_receiver_id).text.toString().isEmpty()) {
                ToastUtil.showShort(getContext(), "请输入码牌")
                return@setOnClickListener
            }
            if (intent.getBooleanExtra("edit", false)) {
                // A ticked default checkbox needs confirmation first. An unticked one sends the
                // edit request directly.
                if (findViewById<CheckBox>(R.id.checkbox).isChecked) {
                    ViewUtils.showEditCodeDialog(
                        getContext(),
                        false,
                        subsidyRate,
                        object : ViewUtils.OnTipsDialogClickCallback {
                            override fun clickOk() {
                                editShopQrcode()
                            }
                        })
                } else {
                    editShopQrcode()
                }
            } else {
                // Bind mode always confirms, passing the typed code for the dialog to show.
                ViewUtils.showBindCodeDialog(
                    getContext(),
                    false,
                    findViewById<EditText>(R.id.et_receiver_id).text.toString(),
                    object : ViewUtils.OnTipsDialogClickCallback {
                        override fun clickOk() {
                            editSubsidy_rate()
                        }
                    })
            }
        }
        findViewById<ImageView>(R.id.iv_sao).setOnClickListener {
            // Unlocked orientation lets the custom capture screen rotate. The result comes back
            // through barcodeLauncher above.
            val cameraOptions = ScanOptions().setOrientationLocked(false)
                .setCaptureActivity(CustomScannerActivity::class.java)
            barcodeLauncher.launch(cameraOptions)
        }

        findViewById<TextView>(R.id.tv_ratio).setOnClickListener {
            showPicker()
        }

        // Runs after the mode branch, so in edit mode the label shows the rate from the intent
        // rather than the default.
        findViewById<TextView>(R.id.tv_ratio).text = "$subsidyRate%"
    }

    /**
     * In edit mode the "id" extra identifies the existing record as sq_id, while the rate and the
     * default flag come from the current UI state.
     */
    fun editShopQrcode() {
        val params = OkClient.getParamsInstance().params
        if (params != null) {
            params.put("subsidy_rate", subsidyRate)
        }
        if (params != null) {
            params.put("sq_id", intent.getStringExtra("id"))
        }
        if (params != null) {
            // The checkbox is sent as "1" when ticked and "0" otherwise.
            params.put("is_default", if (findViewById<CheckBox>(R.id.checkbox).isChecked) "1" else "0")
        }
        val context = getContext()
        // Without a context or base params nothing is sent, and the page stays open with no
        // message.
        if (context != null && params != null) {
            OkClient.getInstance()
                ?.post(
                    params,
                    "DtShop/EditShopQrcode",
                    object :
                        OkClient.EntityCallBack<NewServiceModel>("EditShopQrcode", context, NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel>) {
                            super.onSuccess(response)
                            val result = response.body()
                            if (result != null && "1" == result.status) {
                                // The event lets other listeners refresh before this page closes.
                                EventBus.getDefault().post(SetCodeEvent())
                                ToastUtil.showShort(getContext(),"修改成功")
                                finish()
                            }
                        }
                    })
        }
    }

    /**
     * In bind mode the code is read from the field at send time, so a scan or edit after the
     * dialog opened is included.
     */
    fun editSubsidy_rate() {
        val params = OkClient.getParamsInstance().params
        if (params != null) {
            params.put("subsidy_rate", subsidyRate)
        }
        if (params != null) {
            params.put("qrcode", findViewById<EditText>(R.id.et_receiver_id).text.toString())
        }
        val context = getContext()
        if (context != null && params != null) {
            OkClient.getInstance()
                ?.post(
                    params,
                    "DtShop/BindQrcodeByCode",
                    object :
                        OkClient.EntityCallBack<NewServiceModel>("BindQrcodeByCode", context, NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel>) {
                            super.onSuccess(response)
                            val result = response.body()
                            if (result != null && "1" == result.status) {
                                EventBus.getDefault().post(SetCodeEvent())
                                ToastUtil.showShort(getContext(),"绑定成功")
                                // Opens the code list after binding unless the caller passed type
                                // "2", then closes this page in either case.
                                if (intent.getStringExtra("type") != "2") {
                                    startActivity(Intent(getContext(), CodeListActivity::class.java))
                                }
                                finish()
                            }
                        }
                    })
        }
    }

    private fun showPicker() {
        // The picker index maps one-to-one to this list. For example, index 0 is "3" and index 17
        // is "20".
        val ranges = listOf("3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14" ,"15", "16", "17", "18", "19", "20")
        // The list is refilled on each open, so repeated opens do not grow it.
        subList.clear()
        subList.addAll(ranges)

        val pvOptions = OptionsPickerBuilder(getContext()) { options1, _, _, _ ->
            // 返回的分别是三个级别的选中位置
            subsidyRate = subList[options1]
            findViewById<TextView>(R.id.tv_ratio).text = "${subList[options1]}%"
        }
            .setDividerColor(Color.BLACK)
            .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
            .setContentTextSize(20)//设置滚轮文字大小
            .setOutSideCancelable(false)
            .setSubmitColor(Color.parseColor("#FFD400"))
            .setCancelColor(Color.parseColor("#cccccc"))
            .build<String>()
        pvOptions.setNPicker(subList, null, null)
        // The current rate preselects its entry. For the default "20" this is index 17.
        pvOptions.setSelectOptions(subList.indexOf(subsidyRate))
        pvOptions.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun initLayout() = R.layout.activity_bind_code
}
