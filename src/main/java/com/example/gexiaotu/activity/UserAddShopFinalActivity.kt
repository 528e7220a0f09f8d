/*
 * Collects and submits a shop's bank card verification. At startup it loads the saved shop info,
 * decrypts and parses it, and fills the fields and both card images. Tapping a card image asks for
 * permissions, opens a single-image gallery and uploads the picture as a base64 string; a
 * front-image upload also runs OCR to fill in the bank name and number. Sending a code starts a
 * 60-second Timer whose ticks go to a Handler, and the button text decides whether a resend is
 * allowed. Submitting checks the images and every field, posts them, broadcasts BankCardEvent and
 * closes the screen.
 */
package com.example.gexiaotu.activity

import android.Manifest
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.EditText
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
import org.greenrobot.eventbus.EventBus
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

/**
 * Handles clicks in onClick by view id: the back button, both card images, the code button and the
 * bank picker.
 */
class UserAddShopFinalActivity : BaseActivity(), View.OnClickListener {

    /**
     * Created fresh by time() and cancelled in three places: by time() before a restart, by the
     * handler when the count reaches zero, and in onDestroy.
     */
    private var timer: Timer? = null
    /**
     * Server path of the front card image; empty means no front image yet. Set by getShopInfo or
     * by UploadImg with type "2", and sent as-is on submit, which refuses to run until both paths
     * are non-empty.
     */
    var cardFrontImg = ""
    var cardBackImg = ""
    /**
     * Countdown in seconds. time() resets it to 60 and handleMessage decrements it on the main
     * thread.
     */
    private var time = 60
    /**
     * Holds the activity only through a weak reference, so messages still queued after the screen
     * closes do not keep it alive.
     */
    private val handler = UIHandler(WeakReference(this))

    //定义Handler
    private class UIHandler(val mWeakRef: WeakReference<UserAddShopFinalActivity>) : Handler(
        Looper.myLooper()!!
    ) {
        // Called on the main thread for each what == 1 message from timing(). Trace: with time 60
        // the label reads "60秒后可重发" and time drops to 59, and so on down to 1. At 0 it cancels the
        // timer and restores "获取验证码", which the tv_send click handler checks before allowing
        // another send.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val activity: UserAddShopFinalActivity? = mWeakRef.get()
            // Drops the tick if the activity has already been collected.
            if (activity != null && msg.what == 1) {
                if (activity.time == 0) {
                    activity.timer!!.cancel()
                    val mTvSend = activity.findViewById<TextView>(R.id.tv_send)
                    mTvSend.text = "获取验证码"
                } else {
                    val mTvSend: TextView = activity.findViewById(R.id.tv_send)
                    mTvSend.text = activity.time.toString() + "秒后可重发"
                    activity.time--
                }
            }
        }
    }


    override fun initLayout(): Int {
        return R.layout.activity_add_shop_final
    }

    /**
     * Sets the title, attaches the keyboard helper and wires the submit button, then starts
     * loading any saved shop info.
     */
    override fun initData() {
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "店铺认证"

        SoftHideKeyBoardUtil.assistActivity(this)


        // Submit handler. It needs both image paths first, then checks the fields in screen order
        // and stops at the first empty one with a toast.
        findViewById<TextView>(R.id.upload_tv).clickWithTrigger {

            if (cardFrontImg.isNotEmpty() && cardBackImg.isNotEmpty()) {
                val mEditName = findViewById<EditText>(R.id.et_user_name)
                if (StringUtil.isEmpty(mEditName.text.toString())) {
                    ToastUtil.showShort(getContext(), "真实姓名不能为空")
                    return@clickWithTrigger
                }

                val mEditPhone = findViewById<EditText>(R.id.phone_edit_text)
                if (StringUtil.isEmpty(mEditPhone.text.toString())) {
                    ToastUtil.showShort(getContext(), "银行预留手机号不能为空")
                    return@clickWithTrigger
                }

                val mEditBankNo = findViewById<EditText>(R.id.et_bank_no)
                if (StringUtil.isEmpty(mEditBankNo.text.toString())) {
                    ToastUtil.showShort(getContext(), "银行卡号不能为空")
                    return@clickWithTrigger
                }

                val mEditCode = findViewById<EditText>(R.id.code_edit_tv)
                if (StringUtil.isEmpty(mEditCode.text.toString())) {
                    ToastUtil.showShort(getContext(), "验证码不能为空")
                    return@clickWithTrigger
                }

                val tvBankName = findViewById<TextView>(R.id.tv_bank_name)
                if (StringUtil.isEmpty(tvBankName.text.toString())) {
                    ToastUtil.showShort(getContext(), "银行名称不能为空")
                    return@clickWithTrigger
                }

                val mBankAddressEt = findViewById<EditText>(R.id.et_bank_address)
                if (StringUtil.isEmpty(mBankAddressEt.text.toString())) {
                    ToastUtil.showShort(getContext(), "开户银行不能为空")
                    return@clickWithTrigger
                }
                // The code is read again from the same code field already checked above and passed
                // on as the "keyword" parameter.
                addBankCard(findViewById<EditText>(R.id.code_edit_tv).text.toString())
            } else {

                // Reached when either image path is still empty, whatever the text fields contain.
                ToastUtil.showShort(getContext(), "请上传银行卡照片")
            }


        }

        getShopInfo()

    }

    //获取店铺认证信息
    private fun getShopInfo() {

        // The map is filled before the null checks. If there is no context or no map, the request
        // is skipped without any message.
        val param = OkClient.paramsInstance.params

        param?.put("shop_id", intent.getStringExtra("shop_id"))

        val mActivity = getContext() ?: return

        val mParam = param ?: return

        // Handles only responses with status "1". The data field is decrypted with
        // EncryptUtil.httpdecrypt and then parsed as ShopDetailModel.
        OkClient.instance?.post2(
            mParam,
            "Shop/GetShopEditInfo",
            object : OkClient.EntityCallBack<NewServiceModel>(
                "GetShopEditInfo", mActivity,
                NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel>) {
                    super.onSuccess(response)
                    val responseModel = response.body()
                    if (responseModel != null) {
                        if ("1" == responseModel.status) {
                            responseModel.let {
                                val httpDecrypt = EncryptUtil.httpdecrypt(it.data)
                                val mModel = Gson().fromJson(httpDecrypt, ShopDetailModel::class.java)

                                // A path from the server replaces the field only when it is
                                // non-empty, so an empty saved image leaves the current path and
                                // the placeholder view as they are.
                                val cardFrontImg = mModel.cardFrontImg
                                if (cardFrontImg!!.isNotEmpty()) {
                                    this@UserAddShopFinalActivity.cardFrontImg = cardFrontImg
                                    GlideUtils.loadImage(getContext(), mModel.cardFrontImg, findViewById(R.id.iv_card_left))
                                }
                                val cardBackImg = mModel.cardBackImg
                                if (cardBackImg!!.isNotEmpty()) {
                                    this@UserAddShopFinalActivity.cardBackImg = cardBackImg
                                    GlideUtils.loadImage(getContext(), mModel.cardBackImg, findViewById(R.id.iv_card_right))
                                }
                                // Text fields are overwritten with the saved values, including
                                // anything the user typed before the response arrived.
                                findViewById<EditText>(R.id.et_user_name).setText(mModel.realName)
                                findViewById<EditText>(R.id.phone_edit_text).setText(mModel.phone)
                                findViewById<EditText>(R.id.et_bank_no).setText(mModel.bankNo)
                                findViewById<TextView>(R.id.tv_bank_name).text = mModel.bankName
                                findViewById<EditText>(R.id.et_bank_address).setText(mModel.openBankName)
                            }
                        }
                    }
                }
            })

    }


    //发送验证码
    private fun SendCode() {

        // Reads the phone from the same field the submit step sends. onClick has already checked
        // that it is not empty.
        val params = OkClient.paramsInstance.params

        params?.put("p_type", "6")
        params?.put("phone", findViewById<EditText>(R.id.phone_edit_text).text.toString())

        val mActivity = getContext() ?: return

        val mParam = params ?: return

        OkClient.instance?.post2(
            mParam,
            "LoginRegist/SendCode",
            object : OkClient.EntityCallBack<NewServiceModel>(
                "SendCode", mActivity,
                NewServiceModel::class.java
            ) {
                // The countdown starts only after the server reports status "1". On any other
                // result the label stays "获取验证码" and the user can tap again.
                override fun onSuccess(response: Response<NewServiceModel>) {
                    super.onSuccess(response)
                    val responseModel = response.body()
                    if (responseModel != null) {
                        if ("1" == responseModel.status) {
                            responseModel.let {
                                ToastUtil.showShort(getContext(), "验证码已发送")
                                time()
                            }
                        }
                    }
                }
            })

    }

    //操作银行卡
    private fun addBankCard(code: String) {

        // Combines the text fields, the verification code as "keyword" and the two server image
        // paths into one request for the shop_id passed in the intent.
        val param = OkClient.paramsInstance.params

        param?.put("shop_id", intent.getStringExtra("shop_id"))
        param?.put("realName", findViewById<EditText>(R.id.et_user_name).text.toString())
        param?.put("keyword", code)
        param?.put("phone", findViewById<EditText>(R.id.phone_edit_text).text.toString())
        param?.put("bankNo", findViewById<EditText>(R.id.et_bank_no).text.toString())
        param?.put("cardFrontImg", cardFrontImg)
        param?.put("cardBackImg", cardBackImg)
        param?.put("bankName", findViewById<TextView>(R.id.tv_bank_name).text.toString())
        param?.put("openBankName", findViewById<EditText>(R.id.et_bank_address).text.toString())

        val mActivity = getContext() ?: return

        val mParam = param ?: return

        OkClient.instance?.post2(
            mParam,
            "Shop/AddShopBankCard",
            object : OkClient.EntityCallBack<NewServiceModel>(
                "AddShopBankCard", mActivity,
                NewServiceModel::class.java
            ) {
                // On success it posts BankCardEvent on the default EventBus so subscribers can
                // refresh, then closes this screen.
                override fun onSuccess(response: Response<NewServiceModel>) {
                    super.onSuccess(response)
                    val responseModel = response.body()
                    if (responseModel != null) {
                        if ("1" == responseModel.status) {
                            responseModel.let {
                                ToastUtil.showShort(getContext(), "提交成功")
                                EventBus.getDefault().post(BankCardEvent())
                                finish()
                            }
                        }
                    }
                }
            })

    }

    /**
     * The type tells which side the image is: "2" is the front (iv_card_left) and "3" is the back
     * (iv_card_right), matching the values onClick passes to requestPermission.
     */
    internal fun UploadImg(base64: String, type: String) {

        val param = OkClient.paramsInstance.params

        param?.put("base64Data", base64)

        val mActivity = getContext() ?: return

        val mParam = param ?: return

        OkClient.instance?.post2(
            mParam,
            "UserInfo/UploadImg",
            object : OkClient.EntityCallBack<NewServiceModel>(
                "UploadImg", mActivity,
                NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel>) {
                    super.onSuccess(response)
                    val responseModel = response.body()
                    if (responseModel != null) {
                        if ("1" == responseModel.status) {
                            responseModel.let {
                                val httpDecrypt = EncryptUtil.httpdecrypt(it.data)
                                // strip the surrounding quotes of the returned image path
                                val data: String = httpDecrypt?.substring(1, httpDecrypt.length - 1).toString()
                                // Any type other than "2" or "3" uploads the image but stores and
                                // shows nothing.
                                when(type){

                                    "2" -> {
                                        cardFrontImg = data
                                        GlideUtils.loadImage(getContext(), cardFrontImg, findViewById(R.id.iv_card_left))
                                        // Only the front image goes to OCR, and only after its
                                        // path has been stored.
                                        ocrBankCard(cardFrontImg)
                                    }
                                    "3" -> {
                                        cardBackImg = data
                                        GlideUtils.loadImage(getContext(), cardBackImg, findViewById(R.id.iv_card_right))
                                    }
                                }

                            }
                        }
                    }
                }
            })

    }


    /**
     * On status "1" it parses GetBankModel and overwrites the bank name and card number fields,
     * even if the user entered them by hand or picked them in the bank picker.
     */
    internal fun ocrBankCard(cardFrontImg: String) {

        val param = OkClient.paramsInstance.params

        param?.put("cardFrontImg", cardFrontImg)

        val mActivity = getContext() ?: return

        val mParam = param ?: return

        OkClient.instance?.post2(
            mParam,
            "BankCard/OcrBankCard",
            object : OkClient.EntityCallBack<NewServiceModel>(
                "OcrBankCard", mActivity,
                NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel>) {
                    super.onSuccess(response)
                    val responseModel = response.body()
                    if (responseModel != null) {
                        if ("1" == responseModel.status) {
                            responseModel.let {
                                val httpDecrypt = EncryptUtil.httpdecrypt(it.data)
                                val data: GetBankModel = Gson().fromJson(httpDecrypt, GetBankModel::class.java)
                                findViewById<TextView>(R.id.tv_bank_name).text = data.bank
                                findViewById<EditText>(R.id.et_bank_no).setText(data.number)
                            }
                        }
                    }
                }
            })

    }

    /**
     * Cancels any running timer first so repeated sends do not stack countdowns. The task runs at
     * once and then every 1000 ms on the timer's own thread, so each tick is passed through the
     * handler to reach the views. That gives 61 ticks: labels from 60 down to 1, then the reset at
     * 0.
     */
    internal fun time() {
        timer?.cancel()
        timer = Timer()
        time = 60
        val task1: TimerTask = object : TimerTask() {
            override fun run() {
                timing()
            }
        }
        timer!!.schedule(task1, 0, 1000)
    }

    /**
     * Runs on the Timer thread. Message.obtain takes a message from the shared pool instead of
     * allocating a new one.
     */
    fun timing() {
        val msg: Message = Message.obtain()
        msg.what = 1
        handler.sendMessage(msg)
    }

    /**
     * Cancels the timer first so no new ticks are queued while the activity is torn down.
     */
    override fun onDestroy() {
        timer?.cancel()
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    /**
     * A null view or an id not listed here is ignored.
     */
    override fun onClick(v: View?) {

        when(v?.id){
            R.id.iv_back->{
                finish()
            }

            R.id.iv_card_left->{
                requestPermission("2")
            }

            R.id.iv_card_right->{
                requestPermission("3")
            }


            R.id.tv_send->{

                val mEditPhone = findViewById<EditText>(R.id.phone_edit_text)
                if (StringUtil.isEmpty(mEditPhone.text.toString())) {
                    ToastUtil.showShort(getContext(), "银行预留手机号不能为空")
                    return
                }
                val tvCode = findViewById<TextView>(R.id.tv_send)
                // While the countdown runs the label shows the remaining seconds, so this text
                // check blocks resends until handleMessage restores the label.
                if (tvCode.text == "获取验证码"){
                    SendCode()
                }
            }

            R.id.bank_tv->{
                // Request code 1234 is the one onActivityResult checks. The "type" extra tells the
                // picker it was opened from the user flow.
                startActivityForResult(Intent(getContext(), MxgBankActivity::class.java).putExtra("type", "user"), 1234)
            }
        }
    }


    /**
     * resultCode is not checked. A result with no "data" bundle, such as a cancelled pick, leaves
     * the bank name unchanged, while a bundle without a bank entry sets the label to a null name.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1234) {
            val mBundle = data?.getBundleExtra("data")
            if (mBundle != null) {
                val mSer = mBundle.getSerializable("bank") as GetBankDictBean?
                val mCodeName = mSer?.codeName
                val mBankNameTv = findViewById<TextView>(R.id.tv_bank_name)
                mBankNameTv.text = mCodeName
            }
        }
    }



    //------------------------------------------- 照片选择-----------------------------------------
    private fun requestPermission(type: String) {
        // Asks for image reading, external storage writing and camera permissions together, with
        // PermissionInterceptor applied to the request.
        XXPermissions.with(this)
            .permission(Manifest.permission.READ_MEDIA_IMAGES)
            .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .permission(Manifest.permission.CAMERA)
            .interceptor(PermissionInterceptor())
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    // Unless every permission is granted, the user is sent to the settings page
                    // and the gallery is not opened.
                    if (!all) {
                        ToastUtil.showShort(getContext(), "请在应用权限中打开相机与存储的权限,否则会影响功能的正常使用")
                        PermissionSetPageManagement.goToSetting(this@UserAddShopFinalActivity)
                        return
                    }

                    PictureSelector.create(this@UserAddShopFinalActivity)
                        .openGallery(SelectMimeType.ofImage())
                        .setImageEngine(GlideEngine.createGlideEngine()).setSelectionMode(SelectModeConfig.SINGLE).forResult(object : OnResultCallbackListener<LocalMedia?> {
                            override fun onCancel() {
                            }

                            // The picker is in single-selection mode. Each returned item with a
                            // non-empty realPath is converted by BitmapManage.bitmapToString with
                            // 600, 600 and uploaded under the type the tapped image passed in.
                            override fun onResult(result: ArrayList<LocalMedia?>) {
                                for (item in result) {
                                    val realPath = item?.realPath
                                    if (realPath != null && realPath.isNotEmpty()) {
                                        UploadImg(BitmapManage.bitmapToString(realPath, 600, 600), type)
                                    }
                                }
                            }
                        })
                }
            })
    }

}
