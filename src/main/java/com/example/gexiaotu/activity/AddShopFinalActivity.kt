/*
 * Collects a shop's bank-card details (card photos, real name, reserved phone, card number, SMS
 * code, bank name, opening branch) and submits them to the server. On start, initData wires a
 * card-number formatter and the submit check, then getShopInfo prefills the form from the current
 * shop record. Photos go from requestPermission through the gallery into UploadImg, which stores
 * the returned URL in cardFrontImg or cardBackImg; a front photo also triggers ocrBankCard to fill
 * the bank name and number. The SMS button calls SendCode, whose success starts a Timer whose
 * ticks reach the main thread through UIHandler to count down on the button. A confirmed submit
 * calls addBankCard, which posts a BankCardEvent and closes the screen on success.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.BankCardEvent
import com.example.gexiaotu.model.GetBankDictBean
import com.example.gexiaotu.model.GetBankModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.ShopDetailModel
import com.example.gexiaotu.myUtils.BitmapManage
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.GlideEngine
import com.example.gexiaotu.myUtils.GlideUtils
import com.example.gexiaotu.myUtils.PermissionInterceptor
import com.example.gexiaotu.myUtils.PermissionSetPageManagement
import com.example.gexiaotu.myUtils.SoftHideKeyBoardUtil
import com.example.gexiaotu.myUtils.StringUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.ViewUtils
import com.example.gexiaotu.myUtils.clickWithTrigger
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.lzy.okgo.model.Response
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import org.greenrobot.eventbus.EventBus

class AddShopFinalActivity : BaseActivity(), View.OnClickListener {
    /**
     * Started by time() after a code is sent, and cancelled by UIHandler when the countdown
     * reaches zero, by the next time() call and by onDestroy.
     */
    private var timer: Timer? = null
    /**
     * Server URLs of the uploaded card photos; an empty string means no photo yet, and the submit
     * handler requires both to be non-empty.
     */
    var cardFrontImg: String = ""
    var cardBackImg: String = ""

    override fun initLayout(): Int {
        return R.layout.activity_add_shop_final
    }

    override fun initData() {
        val title = findViewById<TextView>(R.id.tv_title)
        title.setText("店铺认证")
        SoftHideKeyBoardUtil.assistActivity(this)
        // Regroups the card number into blocks of four digits on every edit, including text set by
        // getShopInfo and ocrBankCard.
        findViewById<EditText>(R.id.et_bank_no).addTextChangedListener(object : TextWatcher {
            // Guards against re-entry, because setText inside afterTextChanged fires this watcher
            // again.
            private var isFormatting = false
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (isFormatting) return

                isFormatting = true
                // Spaces are stripped first so existing groups are rebuilt rather than doubled;
                // e.g. "6222 02123" becomes "622202123" and then "6222 0212 3".
                val input = s.toString().replace(" ", "")
                val formatted = StringBuilder()

                //每4位插入一个空格
                for (i in input.indices) {
                    if (i > 0 && i % 4 == 0) {
                        formatted.append(" ")
                    }
                    formatted.append(input[i])
                }

                findViewById<EditText>(R.id.et_bank_no).setText(formatted.toString())
                // Replacing the whole text resets the cursor, so it is moved to the end; an edit
                // in the middle of the number leaves the cursor at the end.
                findViewById<EditText>(R.id.et_bank_no).setSelection(formatted.length)
                isFormatting = false
            }
        })

        // Both card photos are checked first, then each field in the order below; the first empty
        // one shows a toast and stops. The code is only sent once the user confirms the summary
        // dialog.
        findViewById<TextView>(R.id.upload_tv).clickWithTrigger {
            if (cardFrontImg.isNotEmpty() && cardBackImg.isNotEmpty()) {
                if (StringUtil.isEmpty(findViewById<EditText>(R.id.et_user_name).text.toString())) {
                    ToastUtil.showShort(getContext(), "真实姓名不能为空")
                    return@clickWithTrigger
                }
                if (StringUtil.isEmpty(findViewById<EditText>(R.id.phone_edit_text).text.toString())) {
                    ToastUtil.showShort(getContext(), "银行预留手机号不能为空")
                    return@clickWithTrigger
                }
                if (StringUtil.isEmpty(findViewById<EditText>(R.id.et_bank_no).text.toString())) {
                    ToastUtil.showShort(getContext(), "银行卡号不能为空")
                    return@clickWithTrigger
                }
                if (StringUtil.isEmpty(findViewById<EditText>(R.id.code_edit_tv).text.toString())) {
                    ToastUtil.showShort(getContext(), "验证码不能为空")
                    return@clickWithTrigger
                }
                if (StringUtil.isEmpty(findViewById<TextView>(R.id.tv_bank_name).text.toString())) {
                    ToastUtil.showShort(getContext(), "银行名称不能为空")
                    return@clickWithTrigger
                }
                if (StringUtil.isEmpty(
                        findViewById<EditText>(R.id.et_bank_address).text.toString()
                    )
                ) {
                    ToastUtil.showShort(getContext(), "开户银行不能为空")
                    return@clickWithTrigger
                }
                // The card number shown here and later sent by addBankCard is the formatted text,
                // spaces included.
                ViewUtils.showBankInfoDialog(
                    getContext(),
                    false,
                    findViewById<TextView>(R.id.tv_bank_name).text.toString(),
                    findViewById<EditText>(R.id.et_bank_no).text.toString(),
                    findViewById<EditText>(R.id.et_user_name).text.toString(),
                    findViewById<EditText>(R.id.et_bank_address).text.toString(),
                    object : ViewUtils.OnTipsDialogClickCallback {
                        override fun clickOk() {
                            addBankCard(findViewById<EditText>(R.id.code_edit_tv).text.toString())
                        }
                    })
            } else {
                ToastUtil.showShort(getContext(), "请上传银行卡照片")
            }
        }
        // Runs after the watcher is attached, so the prefilled card number is grouped as well.
        getShopInfo()
    }

    /**
     * Loads the current shop record and prefills the form; any status other than "1" leaves the
     * form untouched.
     */
    private fun getShopInfo() {
        val params = OkClient.getParamsInstance().getParams()
        val context = getContext()
        if (context != null && params != null) OkClient.getInstance()?.post(
            params, "DtShop/GetShopCurrent",
            object : OkClient.EntityCallBack<NewServiceModel>(
                "GetShopCurrent",
                context, NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel>) {
                    super.onSuccess(response)
                    val model = response.body()
                    if (model != null && "1" == model.status) {
                        // The payload arrives encrypted, so it is decrypted before Gson parses it
                        // into ShopDetailModel.
                        val data: String? = EncryptUtil.httpdecrypt(model.data)
                        val mData =
                            Gson().fromJson<ShopDetailModel>(
                                data,
                                ShopDetailModel::class.java
                            )
                        // Photo URLs are copied into the fields only when present, so a shop that
                        // already has both photos can submit without uploading again.
                        if (!mData.cardFrontImg.isNullOrEmpty()) {
                            cardFrontImg = mData.cardFrontImg!!
                            GlideUtils.loadImage(
                                getContext(),
                                mData.cardFrontImg,
                                findViewById<ImageView>(R.id.iv_card_left)
                            )
                        }
                        if (!mData.cardBackImg.isNullOrEmpty()) {
                            cardBackImg = mData.cardBackImg!!
                            GlideUtils.loadImage(
                                getContext(),
                                mData.cardBackImg,
                                findViewById<ImageView>(R.id.iv_card_right)
                            )
                        }
                        findViewById<EditText>(R.id.et_user_name).setText(mData.realName)
                        findViewById<EditText>(R.id.phone_edit_text).setText(mData.phone)
                        findViewById<EditText>(R.id.et_bank_no).setText(mData.bankNo)
                        findViewById<TextView>(R.id.tv_bank_name).text = mData.bankName
                        findViewById<EditText>(R.id.et_bank_address).setText(mData.openBankName)

                    }
                }
            })
    }

    /**
     * "2" and "3" tag the front and back photo; the tag travels through requestPermission into
     * UploadImg to decide which field and image view receive the URL.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_card_left -> requestPermission("2")
            R.id.iv_card_right -> requestPermission("3")
            R.id.back -> finish()
            R.id.tv_send -> if (StringUtil.isEmpty(findViewById<EditText>(R.id.phone_edit_text).text.toString())) {
                ToastUtil.showShort(getContext(), "银行预留手机号不能为空")
            } else {
                // Sends only while the button shows its idle label; during the countdown the label
                // holds the remaining seconds, so repeat taps do nothing.
                if (findViewById<TextView>(R.id.tv_send).text == "获取验证码") {
                    SendCode()
                }
            }

            // The request code 1234 is matched in onActivityResult to read the chosen bank.
            R.id.select -> startActivityForResult(
                Intent(getContext(), MxgBankActivity::class.java),
                1234
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1234) {
            // resultCode is not checked; a back press without a result gives a null Intent, so the
            // bundle is null and the bank name stays as it was.
            val b: Bundle? = data?.getBundleExtra("data")
            if (b != null) {
                val model = b.getSerializable("bank") as GetBankDictBean?
                findViewById<TextView>(R.id.tv_bank_name).text = model?.codeName
            }
        }
    }

    /**
     * Moves timer ticks from the Timer thread onto the looper of the thread that builds it, which
     * is the main thread during field initialisation, so the view updates run there. The weak
     * reference lets a finished activity be collected, and ticks arriving after that are dropped.
     */
    private class UIHandler(val mWeakRef: WeakReference<AddShopFinalActivity>) :
        Handler(Looper.myLooper()!!) {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val activity = mWeakRef.get()
            if (activity != null) {
                when (msg.what) {
                    // With time starting at 60, ticks show 60 down to 1 and then, one tick later
                    // at 0, cancel the timer and restore the idle label, roughly a minute after
                    // the first tick.
                    1 -> if (activity.time == 0) {
                        val timer = activity.timer
                        timer!!.cancel()
                        activity.findViewById<TextView>(R.id.tv_send).text = "获取验证码"
                    } else {
                        activity.findViewById<TextView>(R.id.tv_send).text =
                            activity.time.toString() + "秒后可重发"
                        activity.time--
                    }
                }
            }
        }
    }

    /**
     * Seconds left in the resend countdown; reset to 60 by time() and decremented only in
     * UIHandler.
     */
    private var time = 60
    /**
     * Built during field initialisation so Looper.myLooper() returns the main looper the activity
     * is created on.
     */
    private val handler =
        UIHandler(WeakReference(this))

    /**
     * Requests an SMS code for the reserved phone number, with p_type set to "6", and starts the
     * countdown only on a status of "1".
     */
    private fun SendCode() {
        val params = OkClient.getParamsInstance().getParams()
        params?.put("p_type", "6")
        params?.put("phone", findViewById<EditText>(R.id.phone_edit_text).text.toString())
        val context = getContext()
        if (context != null && params != null) OkClient.getInstance()?.post(
            params, "LoginRegist/SendCode",
            object : OkClient.EntityCallBack<NewServiceModel>(
                "SendCode",
                context, NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel>) {
                    super.onSuccess(response)
                    val model = response.body()
                    if (model != null && "1" == model.status) {
                        ToastUtil.showShort(
                            getContext(), "验证码已发送"
                        )
                        time()
                    }
                }
            })
    }

    /**
     * Submits every form field, the SMS code as "keyword" and both photo URLs; on success it
     * notifies other screens through EventBus and closes this one.
     */
    fun addBankCard(code: String?) {
        val params = OkClient.getParamsInstance().getParams()
        params?.put("realName", findViewById<EditText>(R.id.et_user_name).text.toString())
        params?.put("keyword", code)
        params?.put("phone", findViewById<EditText>(R.id.phone_edit_text).text.toString())
        // Sent as displayed, including the grouping spaces added by the watcher.
        params?.put("bankNo", findViewById<EditText>(R.id.et_bank_no).text.toString())
        params?.put("cardFrontImg", cardFrontImg)
        params?.put("cardBackImg", cardBackImg)
        params?.put("bankName", findViewById<TextView>(R.id.tv_bank_name).text.toString())
        params?.put("openBankName", findViewById<EditText>(R.id.et_bank_address).text.toString())
        val context = getContext()
        if (context != null && params != null) OkClient.getInstance()?.post(
            params, "DtShop/AddShopBankCard",
            object : OkClient.EntityCallBack<NewServiceModel>(
                "AddShopBankCard",
                context, NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel>) {
                    super.onSuccess(response)
                    val model = response.body()
                    if (model != null && "1" == model.status) {
                        ToastUtil.showShort(
                            getContext(), "提交成功"
                        )
                        EventBus.getDefault().post(BankCardEvent())
                        finish()
                    }
                }
            })
    }

    /**
     * Uploads one Base64-encoded image; type "2" fills the front photo and also runs OCR, type "3"
     * fills the back photo, and any other type is uploaded but not stored.
     */
    fun UploadImg(base64Data: String?, type: String) {
        val params = OkClient.getParamsInstance().getParams()
        params?.put("base64Data", base64Data)
        val context = getContext()
        if (context != null && params != null) OkClient.getInstance()?.post(
            params, "DtShop/UploadImg",
            object : OkClient.EntityCallBack<NewServiceModel>(
                "UploadImg",
                context, NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel>) {
                    super.onSuccess(response)
                    val model = response.body()
                    if (model != null && "1" == model.status) {
                        val data = EncryptUtil.httpdecrypt(model.data)
                        //去掉双引号
                        val url = data?.substring(1, data.length - 1).toString()
                        if (type.equals("2")) {
                            cardFrontImg = url
                            GlideUtils.loadImage(
                                getContext(),
                                cardFrontImg,
                                findViewById<ImageView>(R.id.iv_card_left)
                            )
                            // Only the front photo is sent for recognition, because it carries the
                            // card number.
                            ocrBankCard(cardFrontImg)
                        } else if (type.equals("3")) {
                            cardBackImg = url
                            GlideUtils.loadImage(
                                getContext(),
                                cardBackImg,
                                findViewById<ImageView>(R.id.iv_card_right)
                            )
                        }
                    }
                }
            })

    }

    /**
     * Asks the server to read the card in the uploaded front photo; on success it shows the tip
     * view and overwrites the bank name and card number with the recognised values.
     */
    fun ocrBankCard(cardFrontImg: String) {
        val params = OkClient.getParamsInstance().getParams()
        params?.put("cardFrontImg", cardFrontImg)
        val context = getContext()
        if (context != null && params != null) OkClient.getInstance()?.post(
            params, "DtShop/OcrBankCard",
            object : OkClient.EntityCallBack<NewServiceModel>(
                "OcrBankCard",
                context, NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel>) {
                    super.onSuccess(response)
                    val model = response.body()
                    if (model != null && "1" == model.status) {
                        val data: String? = EncryptUtil.httpdecrypt(model.data)
                        val mData: GetBankModel = Gson().fromJson<GetBankModel>(
                            data,
                            GetBankModel::class.java
                        )
                        findViewById<TextView>(R.id.tv_tips).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_bank_name).text = mData.bank
                        // Setting the number runs the formatting watcher, so the recognised number
                        // appears grouped by four.
                        findViewById<EditText>(R.id.et_bank_no).setText(mData.number)
                    }
                }
            })

    }

    /**
     * Called from SendCode's success callback after a code has been sent.
     */
    fun time() {
        // Each call cancels any running Timer, makes a new one and resets time to 60.
        timer?.cancel()
        timer = Timer()
        time = 60
        val task: TimerTask = object : TimerTask() {
            override fun run() {
                timing()
            }
        }
        // A delay of 0 makes the first tick fire at once, so the button shows 60 without waiting a
        // second.
        timer!!.schedule(task, 0, 1000)
    }

    /**
     * Runs on the Timer thread and touches no views itself; it hands each tick to the handler as a
     * message with what = 1.
     */
    fun timing() {
        val message = Message.obtain()
        message.what = 1
        handler.sendMessage(message)
    }

    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
        // Removes ticks already queued but not yet handled, so none reach the views after
        // destruction.
        handler.removeMessages(1)
        EventBus.getDefault().unregister(this)
    }

    /**
     * Asks for image, storage and camera permissions before opening the gallery; the type argument
     * is passed through unchanged to UploadImg.
     */
    private fun requestPermission(type: String) {
        XXPermissions.with(this)
            .permission("android.permission.READ_MEDIA_IMAGES")
            .permission("android.permission.WRITE_EXTERNAL_STORAGE")
            .permission("android.permission.CAMERA")
            .interceptor(PermissionInterceptor())
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    // A partial grant shows a toast and opens the app's settings page instead of
                    // the picker.
                    if (!all) {
                        ToastUtil.showShort(
                            getContext(), "请在应用权限中打开相机与存储的权限,否则会影响功能的正常使用"
                        )
                        PermissionSetPageManagement.goToSetting(this@AddShopFinalActivity)
                    } else {
                        // Single-selection mode, so the loop below normally sees one image, and
                        // UploadImg is called once per selected image.
                        PictureSelector.create(this@AddShopFinalActivity)
                            .openGallery(SelectMimeType.ofImage())
                            .setImageEngine(GlideEngine.createGlideEngine())
                            .setSelectionMode(SelectModeConfig.SINGLE)
                            .forResult(object : OnResultCallbackListener<LocalMedia?> {
                                override fun onResult(result: ArrayList<LocalMedia?>?) {
                                    for (i in result!!.indices) {
                                        // Images without a real file path are skipped; the rest
                                        // are encoded with BitmapManage.bitmapToString before
                                        // upload.
                                        if (!result[i]?.getRealPath().isNullOrEmpty()) {
                                            UploadImg(
                                                BitmapManage.bitmapToString(
                                                    result[i]!!.getRealPath(),
                                                    600,
                                                    600
                                                ),
                                                type
                                            )
                                        }
                                    }
                                }

                                override fun onCancel() {}
                            })
                    }
                }
            })
    }

}
