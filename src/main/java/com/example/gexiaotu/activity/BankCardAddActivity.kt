/*
 * Runs the screen for binding or editing a bank card. Card photos are chosen from the gallery,
 * compressed to base64 and uploaded, and the returned URLs fill cardFrontImg or cardBackImg. A
 * successful front upload also starts an OCR request that fills in the bank name and card number.
 * Requesting a verification code starts a 60-second countdown: a Timer ticks on a background
 * thread and UIHandler applies each tick on the main thread. Submitting checks every field, asks
 * for confirmation in a dialog, then posts the card and broadcasts BankCardEvent before closing.
 */
package com.example.gexiaotu.activity

import android.content.Intent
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
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import org.greenrobot.eventbus.EventBus
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

/**
 * onClick dispatches by view id. The type string "2" or "3" chosen there passes through
 * requestPermission into UploadImg, and it decides which photo slot an upload fills.
 */
class BankCardAddActivity : BaseActivity(), View.OnClickListener {



    /**
     * Holds the uploaded front-photo URL. It stays empty until UploadImg succeeds with type "2".
     * The submit handler refuses to continue while this or cardBackImg is empty.
     */
    var cardFrontImg=""
    var cardBackImg=""
    /**
     * Replaced on each call to time(). It is cancelled when the countdown reaches zero and again
     * in onDestroy.
     */
    private var timer: Timer? = null
    /**
     * Seconds left on the resend countdown. time() resets it to 60, and it drops by one for each
     * tick handled on the main thread.
     */
    private var time = 60
    override fun initLayout(): Int {
        return R.layout.activity_add_card
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text="绑定银行卡"
        SoftHideKeyBoardUtil.assistActivity(this)
        // 银行卡号每四位插入一个空格
        findViewById<EditText>(R.id.et_bank_no).addTextChangedListener(object : TextWatcher {
            // Calling setText below fires this watcher again, and the isFormatting flag makes that
            // nested call return at once. Example: typing "62220212" gives "6222 0212". The caret
            // is then forced to the end, even when the user edited in the middle.
            override fun afterTextChanged(s: Editable?) {
                if (isFormatting) {
                    return
                }
                isFormatting = true
                // Only spaces are stripped, so any other character the user typed is kept and
                // grouped like a digit.
                val digits = s.toString().replace(" ", "")
                val builder = StringBuilder()
                for (i in digits.indices) {
                    // The i > 0 check stops a leading space, so spaces land before indexes 4, 8,
                    // 12 and so on.
                    if (i > 0 && i % 4 == 0) {
                        builder.append(" ")
                    }
                    builder.append(digits[i])
                }
                findViewById<EditText>(R.id.et_bank_no).setText(builder.toString())
                findViewById<EditText>(R.id.et_bank_no).setSelection(builder.length)
                isFormatting = false
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // The checks run in a fixed order, and the first failure shows its toast and stops. The
        // photos are checked before any text field.
        findViewById<TextView>(R.id.upload_tv).clickWithTrigger {
            if(cardFrontImg.isEmpty()||cardBackImg.isEmpty()){
                ToastUtil.showShort(getContext(), "请上传银行卡照片")
                return@clickWithTrigger
            }
            val et_user_name = findViewById<EditText>(R.id.et_user_name)
            if (StringUtil.isEmpty(et_user_name.text.toString())) {
                ToastUtil.showShort(getContext(), "真实姓名不能为空")
                return@clickWithTrigger
            }
            val et_phone = findViewById<EditText>(R.id.phone_edit_text)
            if (StringUtil.isEmpty(et_phone.text.toString())) {
                ToastUtil.showShort(getContext(), "银行预留手机号不能为空")
                return@clickWithTrigger
            }
            val et_bank_no = findViewById<EditText>(R.id.et_bank_no)
            if (StringUtil.isEmpty(et_bank_no.text.toString())) {
                ToastUtil.showShort(getContext(), "银行卡号不能为空")
                return@clickWithTrigger
            }
            val et_code = findViewById<EditText>(R.id.code_edit_tv)
            if (StringUtil.isEmpty(et_code.text.toString())) {
                ToastUtil.showShort(getContext(), "验证码不能为空")
                return@clickWithTrigger
            }
            val et_bank_name = findViewById<TextView>(R.id.tv_bank_name)
            if (StringUtil.isEmpty(et_bank_name.text.toString())) {
                ToastUtil.showShort(getContext(), "开户银行不能为空")
                return@clickWithTrigger
            }

            val et_bank_address = findViewById<EditText>(R.id.et_bank_address)
            if (StringUtil.isEmpty(et_bank_address.text.toString())) {
                ToastUtil.showShort(getContext(), "开户银行支行地址不能为空")
                return@clickWithTrigger
            }
            // The dialog shows the bank name, the card number with its grouping spaces, the name
            // and the branch address. The code field is read only when clickOk fires, so edits
            // made while the dialog is open are still sent.
            ViewUtils.showBankInfoDialog(getContext(), false,  findViewById<TextView>(R.id.tv_bank_name).text.toString(), findViewById<EditText>(R.id.et_bank_no).text.toString(),
                findViewById<EditText>(R.id.et_user_name).text.toString(),findViewById<EditText>(R.id.et_bank_address).text.toString(), object : ViewUtils.OnTipsDialogClickCallback {
                    override fun clickOk() {
                        addBankCard(findViewById<EditText>(R.id.code_edit_tv).text.toString())
                    }
                })
        }
    }
    /**
     * Sends the phone number with p_type "6". The countdown starts only when the reply status is
     * "1", so a failed send leaves the button ready for another try.
     */
    private fun SendCode() {
        val map: HttpParams? = OkClient.getParamsInstance().params
        map?.put("p_type","6")
        map?.put("phone",findViewById<EditText>(R.id.phone_edit_text).text.toString())
        val context = getContext()
        // If either the context or the params is null, nothing is sent and the user gets no
        // feedback.
        if (context != null && map != null) {
            OkClient.getInstance()?.let {
                it.post(map, "LoginRegist/SendCode", object :
                    OkClient.EntityCallBack<NewServiceModel>( "SendCode",context, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val data1: NewServiceModel? = response!!.body()
                        if (data1 != null && "1" == data1.status) {
                            ToastUtil.showShort(getContext(), "验证码已发送")
                            time()
                        }
                    }
                })
            }
        }}
    /**
     * Chooses the endpoint from the "id" extra. With no id, the request goes to
     * Financial/AddBankCard. With id "12", it goes to Financial/EditBankCard and also carries
     * bc_id "12". bankNo is sent exactly as shown in the field, including the spaces the watcher
     * inserted.
     */
    fun addBankCard(code:String) {
        var urlPath=if(intent.getStringExtra("id").isNullOrEmpty()){
            "AddBankCard"
        }else{
            "EditBankCard"
        }
        val map: HttpParams? = OkClient.getParamsInstance().params
        map?.put("realName",findViewById<EditText>(R.id.et_user_name).text.toString())
        map?.put("keyword",code)
        map?.put("phone",findViewById<EditText>(R.id.phone_edit_text).text.toString())
        map?.put("bankNo",findViewById<EditText>(R.id.et_bank_no).text.toString())
        map?.put("bankName",findViewById<TextView>(R.id.tv_bank_name).text.toString())
        map?.put("cardFrontImg",cardFrontImg)
        map?.put("cardBackImg",cardBackImg)
        if (!intent.getStringExtra("id").isNullOrEmpty()) {
            map?.put("bc_id",intent.getStringExtra("id"))
        }
        map?.put("openBankName",findViewById<EditText>(R.id.et_bank_address).text.toString())
        val context = getContext()
        if (context != null && map != null) {
            OkClient.getInstance()?.let {
                it.post(map, "Financial/$urlPath", object :
                    OkClient.EntityCallBack<NewServiceModel>( urlPath,context, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val data1: NewServiceModel? = response!!.body()
                        // Only status "1" posts BankCardEvent and closes the screen. Any other
                        // status leaves the form open with its inputs intact.
                        if (data1 != null && "1" == data1.status) {
                            ToastUtil.showShort(getContext(), "添加成功")
                            EventBus.getDefault().post(BankCardEvent())
                            finish()
                        }
                    }
                })
            }
        }
    }
    /**
     * type "2" fills the front slot and type "3" fills the back slot. Any other type is still
     * uploaded, but its URL is discarded.
     */
    fun UploadImg(base64String:String,type:String) {
        val map: HttpParams? = OkClient.getParamsInstance().params
        map?.put("base64Data",base64String)
        val context = getContext()
        if (context != null && map != null) {
            OkClient.getInstance()?.let {
                it.post(map, "DtShop/UploadImg", object :
                    OkClient.EntityCallBack<NewServiceModel>( "UploadImg",context, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val data1: NewServiceModel? = response!!.body()
                        if (data1 != null && "1" == data1.status) {
                            // The reply is decrypted, and then the first and last characters are
                            // dropped. For example, a decrypted "\"abc\"" becomes abc.
                            var  url=EncryptUtil.httpdecrypt(data1.data)

                            val url1=url?.substring(1,url.length-1)
                            when(type){
                                "2"->{
                                   cardFrontImg=url1.toString()
                                    GlideUtils.loadImage(getContext(), cardFrontImg, findViewById<ImageView>(R.id.iv_card_left))
                                    // Only the front photo triggers OCR, since the card number and
                                    // bank are read from that side.
                                    ocrBankCard(cardFrontImg)
                                }
                                "3"->{
                                    cardBackImg=url1.toString()
                                    GlideUtils.loadImage(getContext(), cardBackImg, findViewById<ImageView>(R.id.iv_card_right))

                                }
                            }

                        }
                    }
                })
            }
        }
    }

    /**
     * Re-entry guard for the card-number watcher. It is true only while that watcher rewrites the
     * field.
     */
    private var isFormatting = false
    /**
     * Sends the front-photo URL. On success, the decrypted reply is parsed as GetBankModel, and
     * its bank and number fill the form. Because setText on et_bank_no goes through the watcher,
     * the recognized number appears in groups of four. tv_tips is then shown.
     */
    fun ocrBankCard(url:String) {
        val map: HttpParams? = OkClient.getParamsInstance().params
        map?.put("cardFrontImg",url)
        val context = getContext()
        if (context != null && map != null) {
            OkClient.getInstance()?.let {
                it.post(map, "DtShop/OcrBankCard", object :
                    OkClient.EntityCallBack<NewServiceModel>( "OcrBankCard",context, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val data1: NewServiceModel? = response!!.body()
                        if (data1 != null && "1" == data1.status) {
                            var  url=EncryptUtil.httpdecrypt(data1.data)
                            val data=Gson().fromJson(url,GetBankModel::class.java)
                            findViewById<TextView>(R.id.tv_bank_name).text=data.bank
                            findViewById<EditText>(R.id.et_bank_no).setText(data.number)
                            findViewById<TextView>(R.id.tv_tips).visibility=View.VISIBLE
                        }
                    }
                })
            }
        }
    }
    /**
     * Asks for media, storage and camera permissions together. The gallery opens only if all of
     * them are granted; otherwise a toast explains why and the settings page is opened.
     */
    private fun requestPermission(type:String) {
        XXPermissions.with(this)
            .permission(Permission.READ_MEDIA_IMAGES)
            .permission(Permission.WRITE_EXTERNAL_STORAGE)
            .permission(Permission.CAMERA)
            .interceptor(PermissionInterceptor())
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: List<String>, all: Boolean) {
                    if (!all) {
                        ToastUtil.showShort(getContext(), "请在应用权限中打开相机与存储的权限,否则会影响功能的正常使用")
                        PermissionSetPageManagement.goToSetting(this@BankCardAddActivity)
                        return
                    }
                    PictureSelector.create(this@BankCardAddActivity)
                        .openGallery(SelectMimeType.ofImage())
                        .setImageEngine(GlideEngine.createGlideEngine())
                        .setSelectionMode(SelectModeConfig.SINGLE)
                        .forResult(object : OnResultCallbackListener<LocalMedia?> {
                            override fun onResult(result: ArrayList<LocalMedia?>?) {
                                // Single-selection mode normally yields one item. Each non-empty
                                // real path is encoded by bitmapToString with 600, 600 and
                                // uploaded under the same type.
                                for (media in result!!) {
                                    var realPath = media?.realPath
                                    if (!realPath.isNullOrEmpty()) {
                                        var  base64String=BitmapManage.bitmapToString(realPath, 600, 600)
                                        UploadImg(base64String,type)
                                    }
                                }
                            }
                            override fun onCancel() {}
                        })
                }
            })
    }

  /**
   * Cancelling the previous timer first stops a second start from running two countdowns against
   * the shared time field. The first tick fires at once, so the label shows 60 immediately. Ticks
   * then show 60 down to 1 and, one second later, restore the label, which is 61 ticks in all.
   */
  fun time(){
        timer?.cancel()
        timer = Timer()
        time = 60
        val task: TimerTask = object : TimerTask() {
            override fun run() {
                timing()
            }
        }
        timer!!.schedule(task, 0, 1000) //开始计时
    }
    //1.使用Handler来分发Message对象到主线程
    private val handler: Handler = UIHandler(WeakReference(this))

    //2.Message保存子线程要处理的逻辑
    fun timing() {
        // Runs on the Timer thread, so it only posts a message with what = 1. All view changes
        // happen in UIHandler on the main thread.
        val message: Message = Message.obtain()
        message.what = 1
        handler.sendMessage(message)
    }

    //3.把需要在主线程中处理的事件放到handleMessage()方法
    private class UIHandler(val mWeakRef: WeakReference<BankCardAddActivity>) : Handler(Looper.myLooper()!!) {
        /**
         * The weak reference lets ticks still queued after the activity is gone do nothing. When
         * time is 0, the timer is cancelled and the label is set back to the exact text that
         * onClick checks before it allows another send.
         */
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val activity = mWeakRef.get()
            if (activity != null) {
                if (msg.what == 1) {
                    // Example: with time at 1, this tick shows "1秒后可重发" and sets time to 0. The
                    // next tick then ends the countdown.
                    if (activity.time == 0) {
                        activity.timer!!.cancel()
                        activity.findViewById<TextView?>(R.id.tv_send).setText("获取验证码")
                    } else {
                        activity.findViewById<TextView?>(R.id.tv_send).setText("" + activity.time + "秒后可重发")
                        activity.time--
                    }
                }
            }
        }
    }

    /**
     * Cancelling the timer stops further ticks from being posted after the screen closes.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
        EventBus.getDefault().unregister(this)
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_left->{
                finish()
            }
            R.id.tv_send->{
                val et_phone = findViewById<EditText>(R.id.phone_edit_text)
                if (StringUtil.isEmpty(et_phone.text.toString())) {
                    ToastUtil.showShort(getContext(), "银行预留手机号不能为空")
                    return

                }else{
                    // The label text works as a lock. During the countdown it reads "N秒后可重发", so
                    // taps are ignored until it reads "获取验证码" again.
                    if(findViewById<TextView>(R.id.tv_send).text=="获取验证码"){
                        SendCode()
                    }
                }
            }
            // "2" routes the chosen photo to the front slot, and later to OCR.
            R.id.btn_bg_bank->{
                requestPermission("2")
            }
            // "3" routes the chosen photo to the back slot.
            R.id.btn_right_bg->{
                requestPermission("3")
            }
            R.id.tv_bank_name->{
                var intent= Intent(getContext(), MxgBankActivity::class.java)
                // Request code 1234 is matched in onActivityResult.
                startActivityForResult(intent, 1234)
            }
        }
    }


    /**
     * The result code is not checked, so any return with a "data" bundle applies. The bank name
     * shown is the codeName of the serializable "bank" entry, and this overwrites any name filled
     * by OCR.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1234) {
            if (data?.getBundleExtra("data") != null) {
                val b = data.getBundleExtra("data")
                val bankDict = b!!.getSerializable("bank") as GetBankDictBean?
                findViewById<TextView>(R.id.tv_bank_name).text=bankDict?.codeName
                }
        }
    }

}
