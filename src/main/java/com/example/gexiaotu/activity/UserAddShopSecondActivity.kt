/*
 * Handles the second shop-certification screen, where the merchant supplies licence, ID,
 * storefront, cashier, account-opening and shop photos for the shop named by the "shop_id" intent
 * extra. initData wires the company-type checkboxes and the extra-photo list, then fires two
 * independent requests: one for the download address and one that pre-fills the slots from the
 * shop's saved data. Each image view routes through requestPermission with a type code, the
 * gallery picker hands each chosen file to UploadImg, and a successful upload stores the returned
 * address in that slot's string field and shows it. The submit button requires the core slots to
 * be non-empty before authShopStore posts them and, on success, opens UserAddShopFinalActivity. A
 * BankCardEvent on EventBus closes the screen.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONObject
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.AddShopImageAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.BankCardEvent
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.NoticeModel
import com.example.gexiaotu.model.ShopDetailModel
import com.example.gexiaotu.myUtils.BitmapManage
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.GlideEngine
import com.example.gexiaotu.myUtils.GlideUtils
import com.example.gexiaotu.myUtils.PermissionInterceptor
import com.example.gexiaotu.myUtils.PermissionSetPageManagement
import com.example.gexiaotu.myUtils.SoftHideKeyBoardUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.lzy.okgo.model.Response
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Each image slot is held as the server address of its picture; an empty string means the slot has
 * nothing yet, and the submit check relies on that.
 */
class UserAddShopSecondActivity : BaseActivity(), View.OnClickListener {

    private var license_img = "" //营业执照
    private var cardPersonImg = ""//身份证正面
    private var cardNationalImg = "" //身份证反面
    private var headImg = "" //门头照
    private var cashierImg = "" //收银台
    private var accOpenImg = "" //开户许可证
    private var threeImg1 = ""//商家实拍图一
    private var threeImg2 = "" //商家实拍图二
    private var threeImg3 = ""//商家实拍图三

    /**
     * Filled from the saved "l_shop_pic" list in getShopInfo, but cleared and rebuilt from the
     * three slot fields on submit, so the request only ever carries those three entries in slot
     * order.
     */
    private val threeList: ArrayList<String> = ArrayList()
    /**
     * Stays empty until confirmationDisplay succeeds, so tapping tv_download before then does
     * nothing.
     */
    private var downloadUrl = ""

    /**
     * confirmationDisplay and getShopInfo are asynchronous and may answer in either order; they
     * write different fields, so neither depends on the other finishing first.
     */
    override fun initData() {
        val tvTitle: TextView = this.findViewById(R.id.tv_title)
        tvTitle.text = "店铺认证"

        SoftHideKeyBoardUtil.assistActivity(this)

        // The two checkboxes behave as a pair: clicking one clears the other. At submit, the state
        // of checkbox alone decides companyType and whether accOpenImg is sent.
        findViewById<CheckBox>(R.id.checkbox).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<CheckBox>(R.id.checkbox2).isChecked = false
                // ll_open holds the account-opening permit slot, shown only for company type "1".
                findViewById<LinearLayout>(R.id.ll_open).visibility = View.VISIBLE
            }
        })
        findViewById<CheckBox>(R.id.checkbox2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<CheckBox>(R.id.checkbox).isChecked = false
                findViewById<LinearLayout>(R.id.ll_open).visibility = View.GONE
            }
        })

        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this.context)
        // Holds the extra shop pictures added through the footer; UploadImg appends to it for type
        // "7".
        findViewById<RecyclerView>(R.id.recycler).adapter = shopImageAdapter

        // The footer sits after every list item, so the add button always stays last as pictures
        // are appended.
        shopImageAdapter.setFooterView(getFooterView())

        confirmationDisplay()

        initListener()

        getShopInfo()
    }

    override fun initLayout(): Int {
        return R.layout.activity_add_shop_second
    }


    private fun initListener() {

    }


    private val shopImageAdapter = AddShopImageAdapter()

    /**
     * Builds a full-width image used as the "add picture" button under the list. Its click passes
     * type "7" with otherType "9"; that "9" is the only value that switches the picker to multiple
     * selection.
     */
    private fun getFooterView(): View {
        val imageView = ImageView(context)
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        imageView.setImageResource(R.mipmap.add_shop_case)
        imageView.layoutParams = layoutParams
        imageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                requestPermission("7", "9")

            }
        })

        return imageView
    }


    /**
     * Posts the certification to Shop/AuthShopStore. companyType is "1" when checkbox is checked,
     * otherwise "2", and accOpenImg is added only for "1". threeList goes to the callback together
     * with the key "l_shop_pic". Only status "1" moves on; any other status leaves the user on
     * this screen.
     */
    private fun authShopStore() {
        val params = OkClient.getParamsInstance().params


        params?.put("companyType", if (findViewById<CheckBox>(R.id.checkbox).isChecked) "1" else "2")
        params?.put("shop_id", intent.getStringExtra("shop_id"))


        params?.put("license_img", license_img)
        params?.put("cardPersonImg", cardPersonImg)
        params?.put("cardNationalImg", cardNationalImg)
        params?.put("headImg", headImg)
        params?.put("cashierImg", cashierImg)
        if (findViewById<CheckBox>(R.id.checkbox).isChecked) {
            params?.put("accOpenImg", accOpenImg)
        }

        // The request is sent only when both the context and the parameter map are non-null;
        // otherwise the call ends quietly.
        context?.let {
            params?.let { map ->
                OkClient.getInstance()?.post2(
                    map,
                    "Shop/AuthShopStore",
                    object :
                        OkClient.EntityCallBack3<NewServiceModel>(
                            "AuthShopStore",
                            threeList,
                            "l_shop_pic",
                            it,
                            NewServiceModel::class.java
                        ) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            // The `!!` assumes the library always passes a response to onSuccess;
                            // a null one throws here.
                            val lfwyEntity = response!!.body()
                            if (lfwyEntity != null) {
                                if ("1" == lfwyEntity.status) {
                                    // The same shop_id is forwarded so the final step works on the
                                    // same shop.
                                    startActivity(
                                        Intent(context, UserAddShopFinalActivity::class.java)
                                            .putExtra("shop_id", intent.getStringExtra("shop_id"))
                                    )
                                }

                            }
                        }
                    })
            }
        }
    }


    /**
     * Loads the shop's saved edit data so a returning merchant sees earlier uploads. The payload
     * is decrypted with EncryptUtil before Gson parses it into ShopDetailModel.
     */
    private fun getShopInfo() {
        val params = OkClient.getParamsInstance().params

        params?.put("shop_id", intent.getStringExtra("shop_id"))


        context?.let {
            params?.let { map ->
                OkClient.getInstance()?.post2(
                    map,
                    "Shop/GetShopEditInfo",
                    object :
                        OkClient.EntityCallBack<NewServiceModel>(
                            "GetShopEditInfo",
                            it,
                            NewServiceModel::class.java
                        ) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            val lfwyEntity = response!!.body()
                            if (lfwyEntity != null) {
                                if ("1" == lfwyEntity.status) {
                                    val mData = EncryptUtil.httpdecrypt(lfwyEntity.data)
                                    val model = Gson().fromJson(mData, ShopDetailModel::class.java)

                                    // Any companyType other than "1", including null, selects
                                    // checkbox2 and hides the permit section.
                                    if (model.companyType == "1") {
                                        findViewById<CheckBox>(R.id.checkbox).isChecked = true
                                        findViewById<CheckBox>(R.id.checkbox2).isChecked = false
                                        findViewById<LinearLayout>(R.id.ll_open).visibility =
                                            View.VISIBLE

                                    } else {
                                        findViewById<CheckBox>(R.id.checkbox2).isChecked = true
                                        findViewById<CheckBox>(R.id.checkbox).isChecked = false
                                        findViewById<LinearLayout>(R.id.ll_open).visibility =
                                            View.GONE
                                    }

                                    // A slot is filled only when the saved address is non-empty,
                                    // so a blank saved value leaves the field empty and submit
                                    // will still ask for it. These five fields use `!!`, so a null
                                    // value throws, while accOpenImg below accepts null.
                                    if (model.license_img!!.isNotEmpty()) {
                                        license_img = model.license_img.toString()
                                        GlideUtils.loadImage(getContext(), model.license_img, findViewById(R.id.iv_photo))
                                    }

                                    if (model.cardPersonImg!!.isNotEmpty()) {
                                        cardPersonImg = model.cardPersonImg.toString()
                                        GlideUtils.loadImage(getContext(), model.cardPersonImg, findViewById(R.id.iv_card_left))
                                    }

                                    if (model.cardNationalImg!!.isNotEmpty()) {
                                        cardNationalImg = model.cardNationalImg.toString()
                                        GlideUtils.loadImage(getContext(), model.cardNationalImg, findViewById(R.id.iv_card_right))
                                    }

                                    if (model.headImg!!.isNotEmpty()) {
                                        headImg = model.headImg.toString()
                                        GlideUtils.loadImage(getContext(), model.headImg, findViewById(R.id.iv_door_photo))
                                    }

                                    if (model.cashierImg!!.isNotEmpty()) {
                                        cashierImg = model.cashierImg.toString()
                                        GlideUtils.loadImage(getContext(), model.cashierImg, findViewById(R.id.iv_photo_cashier))
                                    }

                                    if (!model.accOpenImg.isNullOrEmpty()) {
                                        accOpenImg = model.accOpenImg.toString()
                                        GlideUtils.loadImage(getContext(), model.accOpenImg, findViewById(R.id.iv_photo_open))
                                    }

                                    // The first three saved pictures fill the three fixed slots,
                                    // and getOrElse gives "" for missing ones. With two saved
                                    // pictures, threeImg3 stays "" and iv_three3 is not loaded.
                                    // Any entries past the third only reach threeList.
                                    if (model.l_shop_pic!!.isNotEmpty()) {
                                        threeList.addAll(model.l_shop_pic!!)

                                        threeImg1 = model.l_shop_pic!!.getOrElse(0) { "" }
                                        threeImg2 = model.l_shop_pic!!.getOrElse(1) { "" }
                                        threeImg3 = model.l_shop_pic!!.getOrElse(2) { "" }

                                        if (threeImg1.isNotEmpty()) GlideUtils.loadImage(getContext(), threeImg1, findViewById(R.id.iv_three1))
                                        if (threeImg2.isNotEmpty()) GlideUtils.loadImage(getContext(), threeImg2, findViewById(R.id.iv_three2))
                                        if (threeImg3.isNotEmpty()) GlideUtils.loadImage(getContext(), threeImg3, findViewById(R.id.iv_three3))
                                    }

                                }

                            }
                        }
                    })
            }
        }
    }


    /**
     * Uploads one picture as base64 text to UserInfo/UploadImg and routes the returned address by
     * type and otherType. Each picked file makes its own request, so several uploads can be in
     * flight at once. For type "7" the list order follows the order the responses arrive, which
     * may differ from the order the pictures were picked.
     */
    fun UploadImg(temp: String?, type: String, otherType: String) {
        val params = OkClient.getParamsInstance().params

        params?.put("base64Data", temp)


        context?.let {
            params?.let { map ->
                OkClient.getInstance()?.post2(
                    map,
                    "UserInfo/UploadImg",
                    object :
                        OkClient.EntityCallBack<NewServiceModel>(
                            "UploadImg",
                            it,
                            NewServiceModel::class.java
                        ) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            val lfwyEntity = response!!.body()
                            if (lfwyEntity != null) {
                                if ("1" == lfwyEntity.status) {
                                    val mData = EncryptUtil.httpdecrypt(lfwyEntity.data)
                                    // the returned address is wrapped in quotes; strip the first and last character
                                    val temp = mData?.substring(1, mData.length - 1).toString()

                                    // The type codes match those passed from onClick: "1" licence,
                                    // "2" ID front, "3" ID back, "4" door photo, "5" cashier, "8"
                                    // account-opening permit. Type "6" uses otherType "1" to "3"
                                    // to pick which shop photo slot to fill; type "7", from the
                                    // footer, adds the picture to the list above it.
                                    when (type) {
                                        "1" -> {
                                            license_img = temp
                                            GlideUtils.loadImage(getContext(), license_img, findViewById(R.id.iv_photo))
                                        }
                                        "2" -> {
                                            cardPersonImg = temp
                                            GlideUtils.loadImage(getContext(), cardPersonImg, findViewById(R.id.iv_card_left))

                                        }
                                        "3" -> {
                                            cardNationalImg = temp
                                            GlideUtils.loadImage(getContext(), cardNationalImg, findViewById(R.id.iv_card_right))
                                        }
                                        "4" -> {
                                            headImg = temp
                                            GlideUtils.loadImage(getContext(), headImg, findViewById(R.id.iv_door_photo))
                                        }
                                        "5" -> {
                                            cashierImg = temp
                                            GlideUtils.loadImage(getContext(), cashierImg, findViewById(R.id.iv_photo_cashier))
                                        }
                                        "6" -> {
                                            // An otherType outside "1" to "3" matches no branch,
                                            // and the uploaded address is dropped.
                                            when (otherType) {
                                                "1" -> {
                                                    threeImg1 = temp
                                                    GlideUtils.loadImage(getContext(), threeImg1, findViewById(R.id.iv_three1))
                                                }
                                                "2" -> {
                                                    threeImg2 = temp
                                                    GlideUtils.loadImage(getContext(), threeImg2, findViewById(R.id.iv_three2))
                                                }
                                                "3" -> {
                                                    threeImg3 = temp
                                                    GlideUtils.loadImage(getContext(), threeImg3, findViewById(R.id.iv_three3))
                                                }
                                            }
                                        }
                                        "7" -> shopImageAdapter.addData(temp)
                                        "8" -> {
                                            // Only shown and sent for company type "1", but the
                                            // submit check does not require it.
                                            accOpenImg = temp
                                            GlideUtils.loadImage(getContext(), accOpenImg, findViewById(R.id.iv_photo_open))
                                        }
                                    }
                                }
                            }
                        }
                    })
            }
        }


    }

    /**
     * Sends the shared parameters with nothing added. The decrypted data is parsed into
     * NoticeModel with fastjson, not Gson, and its describe field becomes the link opened by
     * tv_download.
     */
    private fun confirmationDisplay() {
        val params = OkClient.getParamsInstance().params

        context?.let {
            params?.let { map ->
                OkClient.getInstance()?.post2(
                    map,
                    "Shop/ConfirmationDisplay",
                    object :
                        OkClient.EntityCallBack<NewServiceModel>(
                            "ConfirmationDisplay",
                            it,
                            NewServiceModel::class.java
                        ) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            val lfwyEntity = response!!.body()
                            if (lfwyEntity != null) {
                                if ("1" == lfwyEntity.status) {

                                    val model = JSONObject.parseObject(
                                        EncryptUtil.httpdecrypt(lfwyEntity.data),
                                        NoticeModel::class.java)
                                    downloadUrl = model.describe.toString()
                                }
                            }
                        }
                    })
            }
        }


    }


    /**
     * Each image view maps to a type code for UploadImg. Single slots pass otherType "0", and the
     * three shop photo views pass "1" to "3" to choose their slot.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> finish()
            R.id.iv_photo -> {
                requestPermission("1", "0")
            }
            R.id.iv_card_left -> {
                requestPermission("2", "0")
            }
            R.id.iv_card_right -> {
                requestPermission("3", "0")
            }
            R.id.iv_door_photo -> {
                requestPermission("4", "0")
            }
            R.id.iv_photo_cashier -> {
                requestPermission("5", "0")
            }

            R.id.iv_photo_open -> {
                requestPermission("8", "0")
            }

            R.id.iv_three1 -> {
                requestPermission("6", "1")
            }
            R.id.iv_three2 -> {
                requestPermission("6", "2")
            }
            R.id.iv_three3 -> {
                requestPermission("6", "3")
            }

            R.id.tv_case -> {
                startActivity(Intent(context, AddRuleDetailActivity::class.java))
            }

            R.id.btn_submit -> {

                // Rebuilding the list here drops whatever getShopInfo appended. The list then
                // holds exactly the three current slot addresses, even if some are empty, in which
                // case the check below stops the submit.
                threeList.clear()
                threeList.add(threeImg1)
                threeList.add(threeImg2)
                threeList.add(threeImg3)


                // The check covers the five core slots and the three shop photos only. accOpenImg
                // and the pictures in the footer list are not part of it.
                if (license_img.isNotEmpty() && cardPersonImg.isNotEmpty() && cardNationalImg.isNotEmpty() &&
                    headImg.isNotEmpty() && cashierImg.isNotEmpty() && threeImg1.isNotEmpty()
                    && threeImg2.isNotEmpty() && threeImg3.isNotEmpty()
                ) {
                    authShopStore()
                } else {
                    ToastUtil.showShort(context, "请上传所有图片")
                }
            }

            R.id.tv_download -> {
                if (downloadUrl.isNotEmpty()) {
                    // Uses the standard VIEW action, so the system chooses which app opens the
                    // address.
                    val intent = Intent("android.intent.action.VIEW")
                    intent.setData(Uri.parse(downloadUrl))
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Asks for image-read, storage-write and camera permission before opening the picker, with
     * PermissionInterceptor attached to the request. If only some are granted, it shows a toast
     * and opens the app's settings page instead of the picker. Otherwise every selected image with
     * a non-empty real path is scaled by BitmapManage to a 600 by 600 limit, encoded, and uploaded
     * with the same type and otherType.
     */
    private fun requestPermission(type: String, otherType: String) {
        XXPermissions.with(this)
            .permission(Permission.READ_MEDIA_IMAGES)
            .permission(Permission.WRITE_EXTERNAL_STORAGE)
            .permission(Permission.CAMERA)
            .interceptor(PermissionInterceptor())
            .request(object : OnPermissionCallback {

                override fun onGranted(permissions: List<String>, allGranted: Boolean) {
                    if (!allGranted) {
                        ToastUtil.showShort(
                            context,
                            "请在应用权限中打开相机与存储的权限" + ",否则会影响功能的正常使用"
                        )
                        PermissionSetPageManagement.goToSetting(this@UserAddShopSecondActivity)
                        return
                    }

                    PictureSelector.create(this@UserAddShopSecondActivity)
                        .openGallery(SelectMimeType.ofImage())
                        .setImageEngine(GlideEngine.createGlideEngine())
                        .setSelectionMode(if (otherType == "9") SelectModeConfig.MULTIPLE else SelectModeConfig.SINGLE)
                        .setMaxSelectNum(9)
                        .forResult(object : OnResultCallbackListener<LocalMedia?> {
                            override fun onResult(result: java.util.ArrayList<LocalMedia?>?) {

                                // Files without a real path are skipped, so choosing one of them
                                // uploads nothing and leaves the slot as it was.
                                for (i in 0 until result!!.size) {
                                    val media = result[i]

                                    if (!media?.realPath.isNullOrEmpty()) {
                                        UploadImg(
                                            BitmapManage.bitmapToString(
                                                media!!.realPath, 600, 600
                                            ),
                                            type,
                                            otherType
                                        )
                                    }
                                }
                            }

                            // Cancelling the picker changes nothing, and the slot keeps its
                            // previous address.
                            override fun onCancel() {

                            }
                        })
                }

            })
    }

    /**
     * A BankCardEvent posted from elsewhere closes this screen. ThreadMode.MAIN delivers it on the
     * main thread, where finish must run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: BankCardEvent) {
        finish()
    }

    override fun onStart() {
        super.onStart()
        // onStart runs every time the screen becomes visible again, and EventBus throws if the
        // same subscriber registers twice, so the check is required.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Registration lasts from the first onStart until destruction, so the screen still
        // receives the event while it is stopped in the background.
        EventBus.getDefault().unregister(this);
    }

}
