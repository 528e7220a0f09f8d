/*
 * Second step of a shop verification flow: it gathers the URLs of several document photos, uploads
 * each picked picture and submits the set. On start it asks the server for a download link and for
 * the current shop record, decrypts that record, and fills both the URL fields and their image
 * views. Tapping an image runs requestPermission with a type code, then the gallery picker; each
 * picked file is turned into a string by BitmapManage and sent to UploadImg. The decrypted reply
 * is stored in the field matching that type code. The URL fields are the only record of what has
 * been uploaded: an empty string means not yet uploaded, and btn_save checks them before
 * authShopStore posts them all.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.AddShopImageAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.AddShopEvent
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
import com.alibaba.fastjson.JSONObject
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

class AddShopSecondActivity : BaseActivity(), View.OnClickListener {

    /**
     * Layout that every findViewById call in this activity looks up views in.
     */
    override fun initLayout(): Int {
        return R.layout.activity_add_shop_second
    }

    /**
     * Uploaded image URLs, one per document; each starts empty and is filled either by getShopInfo
     * from the saved record or by an UploadImg reply.
     */
    private var license_img = ""
    private var cardPersonImg = ""
    var cardNationalImg = ""
    var headImg = ""
    var cashierImg = ""
    var accOpenImg = ""
    /**
     * The three shop pictures shown in iv_three1 to iv_three3, filled by getShopInfo or by upload
     * type "6" with otherType "1" to "3".
     */
    private var threeImg1 = ""
    private var threeImg2 = ""
    private var threeImg3 = ""
    /**
     * Sent with authShopStore through EntityCallBack3 under the key "l_shop_pic" rather than
     * through params; btn_save rebuilds it from the three threeImg fields just before submitting.
     */
    private var threeList:MutableList<String> = mutableListOf()

    /**
     * Set by confirmationDisplay from NoticeModel.describe; tv_download opens it only once it is
     * non-empty.
     */
    private var downloadUrl = ""

    /**
     * Shows pictures added through the footer; each successful type "7" upload appends one URL
     * with addData.
     */
    private var shopImageAdapter = AddShopImageAdapter()

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "店铺认证"
        SoftHideKeyBoardUtil.assistActivity(this)
        // The two checkboxes act as a radio pair: the first means companyType "1" and shows
        // ll_open, where the account opening permit is required. A click toggles the box itself,
        // so tapping it again while checked leaves both boxes unchecked, and authShopStore then
        // sends companyType "2".
        findViewById<CheckBox>(R.id.checkbox).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                findViewById<CheckBox>(R.id.checkbox2).isChecked = false
                findViewById<LinearLayout>(R.id.ll_open).visibility = View.VISIBLE
            }
        })
        findViewById<CheckBox>(R.id.checkbox2).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                findViewById<CheckBox>(R.id.checkbox).isChecked = false
                findViewById<LinearLayout>(R.id.ll_open).visibility = View.GONE
            }
        })

        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(getContext())
        findViewById<RecyclerView>(R.id.recycler).adapter = shopImageAdapter

        // The footer image is the add button for the list, so it always sits below the pictures
        // already added.
        shopImageAdapter.setFooterView(getFooterView())

        // Three independent requests; each callback writes only its own fields and views, so the
        // order in which replies arrive does not change the result.
        confirmationDisplay()
        initListener()
        getShopInfo()
    }

    private fun getFooterView() : View {
        // A full-width picture whose tap requests permissions with type "7" and otherType "9";
        // requestPermission turns "9" into multi-select.
        val imageView = ImageView(getContext())
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        imageView.setImageResource(R.mipmap.add_shop_case)
        imageView.layoutParams = layoutParams
        imageView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                requestPermission("7","9")
            }
        })

        return imageView
    }

    //店铺认证
    private fun authShopStore() {
        // Every put is guarded because params can be null; when it is null nothing is posted at
        // all. companyType is "1" only while the first checkbox is checked, otherwise "2".
        val params = OkClient.getParamsInstance().params
        if (params != null){
            params.put("companyType", if (findViewById<CheckBox>(R.id.checkbox).isChecked) "1" else "2")
        }
        if (params != null){
            params.put("license_img", license_img)
        }
        if (params != null){
            params.put("cardPersonImg", cardPersonImg)
        }
        if (params != null){
            params.put("cardNationalImg", cardNationalImg)
        }
        if (params != null){
            params.put("headImg", headImg)
        }
        if (params != null){
            params.put("cashierImg", cashierImg)
        }
        // accOpenImg is sent only for companyType "1", the same case in which btn_save insists it
        // is non-empty.
        if (findViewById<CheckBox>(R.id.checkbox).isChecked){
            if (params != null) {
                params.put("accOpenImg", accOpenImg)
            }
        }
        val context = getContext()
        if (context != null && params != null) {
            OkClient.getInstance()?.post(params, "DtShop/AuthShopStore", object : OkClient.EntityCallBack3<NewServiceModel>(
                "AuthShopStore", threeList, "l_shop_pic", context, NewServiceModel::class.java){
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val data = response!!.body()
                    // Status "1" marks success: AddShopEvent is broadcast and the final step
                    // opens, but this activity does not finish here; it closes later on
                    // BankCardEvent or through back.
                    if (data?.status == "1") {
                        EventBus.getDefault().post(AddShopEvent())
                        //打开第三步
                        startActivity(Intent(getContext(), AddShopFinalActivity::class.java))
                    }
                }
            })
        }
    }

    //获取店铺信息
    private fun getShopInfo() {
        // The reply's data field is an encrypted string; it is decrypted with
        // EncryptUtil.httpdecrypt and parsed by Gson into ShopDetailModel.
        val params = OkClient.getParamsInstance().params
        val context = getContext()

        if (context != null && params != null) {
            OkClient.getInstance()?.post(params, "DtShop/GetShopCurrent", object : OkClient.EntityCallBack<NewServiceModel>(
                "GetShopCurrent", context, NewServiceModel::class.java){
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val data = response!!.body()
                    if (data?.status == "1"){
                        //解密
                        val decrypt = EncryptUtil.httpdecrypt(data.data)
                        //数据
                        val model = Gson().fromJson(decrypt, ShopDetailModel::class.java)
                        // Only companyType "1" selects the first box; any other value, null
                        // included, selects the second and hides ll_open.
                        if (model.companyType == "1") {
                            findViewById<CheckBox>(R.id.checkbox).isChecked = true
                            findViewById<CheckBox>(R.id.checkbox2).isChecked = false
                            findViewById<LinearLayout>(R.id.ll_open).visibility = View.VISIBLE
                        } else {
                            findViewById<CheckBox>(R.id.checkbox2).isChecked = true
                            findViewById<CheckBox>(R.id.checkbox).isChecked = false
                            findViewById<LinearLayout>(R.id.ll_open).visibility = View.GONE
                        }
                        // Only non-empty URLs overwrite the fields, so a document missing from the
                        // record stays empty and still blocks btn_save.
                        if (!model.license_img.isNullOrEmpty()){
                            this@AddShopSecondActivity.license_img = model.license_img.toString()
                            GlideUtils.loadImage(getContext(), model.license_img, findViewById<ImageView>(R.id.iv_photo))
                        }
                        if (!model.cardPersonImg.isNullOrEmpty()){
                            this@AddShopSecondActivity.cardPersonImg = model.cardPersonImg.toString()
                            GlideUtils.loadImage(getContext(), model.cardPersonImg, findViewById<ImageView>(R.id.iv_card_left))
                        }
                        if (!model.cardNationalImg.isNullOrEmpty()){
                            this@AddShopSecondActivity.cardNationalImg = model.cardNationalImg.toString()
                            GlideUtils.loadImage(getContext(), model.cardNationalImg, findViewById<ImageView>(R.id.iv_card_right))
                        }
                        if (!model.headImg.isNullOrEmpty()){
                            this@AddShopSecondActivity.headImg = model.headImg.toString()
                            GlideUtils.loadImage(getContext(), model.headImg, findViewById<ImageView>(R.id.iv_door_photo))
                        }
                        if (!model.cashierImg.isNullOrEmpty()){
                            this@AddShopSecondActivity.cashierImg = model.cashierImg.toString()
                            GlideUtils.loadImage(getContext(), model.cashierImg, findViewById<ImageView>(R.id.iv_photo_cashier))
                        }
                        if (!model.accOpenImg.isNullOrEmpty()){
                            this@AddShopSecondActivity.accOpenImg = model.accOpenImg.toString()
                            GlideUtils.loadImage(getContext(), model.accOpenImg, findViewById<ImageView>(R.id.iv_photo_open))
                        }
                        // The first three entries fill the three shop picture slots in order. They
                        // are also appended to threeList, which btn_save later replaces with the
                        // threeImg values.
                        val l_shop_pic = model.l_shop_pic
                        if (l_shop_pic != null) {
                            if (!l_shop_pic.isNullOrEmpty()){
                                threeList.addAll(l_shop_pic)
                                threeImg1 = l_shop_pic[0]
                                threeImg2 = l_shop_pic[1]
                                threeImg3 = l_shop_pic[2]
                                GlideUtils.loadImage(getContext(), l_shop_pic[0], findViewById<ImageView>(R.id.iv_three1))
                                GlideUtils.loadImage(getContext(), l_shop_pic[1], findViewById<ImageView>(R.id.iv_three2))
                                GlideUtils.loadImage(getContext(), l_shop_pic[2], findViewById<ImageView>(R.id.iv_three3))
                            }
                        }
                    }
                }
            })
        }
    }

    //上传图片
    fun UploadImg(base64:String, type:String, otherType:String) {
        // base64 is the compressed picture from requestPermission; type and otherType only decide,
        // when the reply arrives, which field and view receive the returned URL.
        val params = OkClient.getParamsInstance().params
        if (params != null) {
            params.put("base64Data", base64)
        }
        val context = getContext()

        if (context != null && params != null) {
            OkClient.getInstance()?.post(params, "DtShop/UploadImg", object : OkClient.EntityCallBack<NewServiceModel>(
                "UploadImg", context, NewServiceModel::class.java){
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val data = response!!.body()
                    if (data?.status == "1"){
                        //解密
                        val decrypt = EncryptUtil.httpdecrypt(data.data)
                        //返回图片地址
                        val image = decrypt?.substring(1, decrypt.length - 1).toString()

                        // Type codes match onClick: "1" licence, "2" and "3" the two ID card
                        // sides, "4" door photo, "5" cashier photo, "6" shop pictures picked by
                        // otherType, "7" a picture added to the list above the footer, "8" account
                        // opening permit. Any other type changes nothing on screen.
                        when(type){
                            "1" -> {
                                this@AddShopSecondActivity.license_img = image
                                GlideUtils.loadImage(getContext(), this@AddShopSecondActivity.license_img, findViewById<ImageView>(
                                    R.id.iv_photo
                                ))
                            }
                            "2" -> {
                                this@AddShopSecondActivity.cardPersonImg = image
                                GlideUtils.loadImage(getContext(), this@AddShopSecondActivity.cardPersonImg, findViewById<ImageView>(
                                    R.id.iv_card_left
                                ))
                            }
                            "3" -> {
                                this@AddShopSecondActivity.cardNationalImg = image
                                GlideUtils.loadImage(getContext(), this@AddShopSecondActivity.cardNationalImg, findViewById<ImageView>(
                                    R.id.iv_card_right
                                ))
                            }
                            "4" -> {
                                this@AddShopSecondActivity.headImg = image
                                GlideUtils.loadImage(getContext(), this@AddShopSecondActivity.headImg, findViewById<ImageView>(
                                    R.id.iv_door_photo
                                ))
                            }
                            "5" -> {
                                this@AddShopSecondActivity.cashierImg = image
                                GlideUtils.loadImage(getContext(), this@AddShopSecondActivity.cashierImg, findViewById<ImageView>(
                                    R.id.iv_photo_cashier
                                ))
                            }
                            "6" -> {
                                // Inside type "6" the slot comes from otherType; any value other
                                // than "1", "2" or "3" updates nothing.
                                when(otherType) {
                                    "1" -> {
                                        this@AddShopSecondActivity.threeImg1 = image
                                        GlideUtils.loadImage(getContext(), this@AddShopSecondActivity.threeImg1, findViewById<ImageView>(
                                            R.id.iv_three1
                                        ))
                                    }
                                    "2" -> {
                                        this@AddShopSecondActivity.threeImg2 = image
                                        GlideUtils.loadImage(getContext(), this@AddShopSecondActivity.threeImg2, findViewById<ImageView>(
                                            R.id.iv_three2
                                        ))
                                    }
                                    "3" -> {
                                        this@AddShopSecondActivity.threeImg3 = image
                                        GlideUtils.loadImage(getContext(), this@AddShopSecondActivity.threeImg3, findViewById<ImageView>(
                                            R.id.iv_three3
                                        ))
                                    }
                                }
                            }
                            "7" -> shopImageAdapter.addData(image)
                            "8" -> {
                                this@AddShopSecondActivity.accOpenImg = image
                                GlideUtils.loadImage(getContext(), this@AddShopSecondActivity.accOpenImg, findViewById<ImageView>(
                                    R.id.iv_photo_open
                                ))
                            }
                        }
                    }
                }
            })
        }
    }

    //获取下载地址
    private fun confirmationDisplay() {
        // Same encrypted-reply scheme as getShopInfo, but parsed with fastjson into NoticeModel,
        // and only describe is kept.
        val params = OkClient.getParamsInstance().params
        val context = getContext()

        if (context != null && params != null) {
            OkClient.getInstance()?.post(params, "DtShop/ConfirmationDisplay", object : OkClient.EntityCallBack<NewServiceModel>(
                "ConfirmationDisplay", context, NewServiceModel::class.java){
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val data = response!!.body()
                    if (data?.status == "1"){
                        //解密
                        val decrypt = EncryptUtil.httpdecrypt(data.data)
                        //数据
                        val model = JSONObject.parseObject(decrypt, NoticeModel::class.java)
                        downloadUrl = model.describe.toString()
                    }
                }
            })
        }
    }


    /**
     * Each image view maps to a type code for requestPermission; otherType "0" means a single
     * picture that replaces the field, while "1" to "3" pick a shop picture slot.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_back-> {
                finish()
            }
            R.id.iv_photo -> {
                requestPermission("1","0")
            }
            R.id.iv_card_left -> {
                requestPermission("2","0")
            }
            R.id.iv_card_right -> {
                requestPermission("3","0")
            }
            R.id.iv_door_photo -> {
                requestPermission("4","0")
            }
            R.id.iv_photo_cashier -> {
                requestPermission("5","0")
            }
            R.id.iv_photo_open -> {
                requestPermission("8","0")
            }
            R.id.iv_add1 -> {
                requestPermission("6","1")
            }
            R.id.iv_add2 -> {
                requestPermission("6","2")
            }
            R.id.iv_add3 -> {
                requestPermission("6","3")
            }
            R.id.tv_download -> {
                //跳转浏览器
                val intent = Intent(Intent.ACTION_VIEW)
                // The intent is built on every tap but started only when the URL is non-empty, so
                // tapping before the ConfirmationDisplay reply arrives does nothing.
                intent.data = Uri.parse(downloadUrl)
                if (downloadUrl.isNotEmpty()) {
                    startActivity(intent)
                }
            }
            R.id.tv_case -> {
                startActivity(Intent(getContext(), AddRuleDetailActivity::class.java))
            }
            R.id.btn_save -> {
                // Rebuilding the list here makes it hold exactly three entries in slot order,
                // whatever getShopInfo appended earlier.
                threeList.clear()
                threeList.add(threeImg1)
                threeList.add(threeImg2)
                threeList.add(threeImg3)
                // Eight URLs are always required: licence, both ID card sides, door, cashier and
                // the three shop pictures. accOpenImg is checked in addition only when the first
                // checkbox is checked.
                if (license_img.isNotEmpty() && cardPersonImg.isNotEmpty() && cardNationalImg.isNotEmpty() && headImg.isNotEmpty() && cashierImg.isNotEmpty() && threeImg1.isNotEmpty() && threeImg2.isNotEmpty() && threeImg3.isNotEmpty()){
                    if (findViewById<CheckBox>(R.id.checkbox).isChecked && accOpenImg.isEmpty()){
                        ToastUtil.showShort(getContext(),"请上传开户许可证")
                        return
                    }
                    authShopStore()
                }else{
                    ToastUtil.showShort(getContext(),"请上传所有图片")
                }
            }

        }
    }

    /*****************                几个图片选择监听                ****************/

    //权限申请
    private fun requestPermission(type:String, otherType:String) {
        // Storage, media and camera permissions are requested together; the picker opens only when
        // all of them are granted.
        XXPermissions.with(this)
            .permission(Permission.READ_MEDIA_IMAGES)
            .permission(Permission.WRITE_EXTERNAL_STORAGE)
            .permission(Permission.CAMERA)
            .interceptor(PermissionInterceptor())
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    // With only part of the set granted, the user gets a toast and is sent to the
                    // app's settings page, and no picture is picked.
                    if (!all) {
                        ToastUtil.showShort(getContext(),"请在应用权限中打开相机与存储的权限,否则会影响功能的正常使用")
                        PermissionSetPageManagement.goToSetting(this@AddShopSecondActivity)
                        return
                    }
                    //适配类型
                    PictureSelector.create(this@AddShopSecondActivity)
                        .openGallery(SelectMimeType.ofImage())
                        .setImageEngine(GlideEngine.createGlideEngine())
                        .setSelectionMode(if (otherType == "9") SelectModeConfig.MULTIPLE else SelectModeConfig.SINGLE)
                        .setMaxSelectNum(9)
                        .forResult(object : OnResultCallbackListener<LocalMedia> {
                            override fun onResult(result: ArrayList<LocalMedia>?) {
                                // Each picked file gets its own UploadImg call, so in multi-select
                                // mode nine pictures mean nine requests and up to nine addData
                                // calls.
                                for (i in 0 until result!!.size) {
                                    //返回地址
                                    if (result[i].realPath.isNotEmpty().not()) {
                                        continue
                                    }
                                    // bitmapToString receives the path with 600 and 600 as its
                                    // last two arguments, and its result is sent as base64Data.
                                    UploadImg(BitmapManage.bitmapToString(result[i].realPath, 600, 600),type, otherType)
                                }
                            }

                            // Cancelling the picker leaves every field and view unchanged.
                            override fun onCancel() {

                            }
                        })
                }
            })
    }


    /*****************                注册EventBus 与 接受消息                ****************/

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: BankCardEvent) {
        // Receiving BankCardEvent on the main thread closes this screen; the event is posted
        // outside this class.
        this@AddShopSecondActivity.finish()
    }

    override fun onStart() {
        super.onStart()
        // onStart runs every time the activity returns to the foreground, so the isRegistered
        // check keeps it from registering twice. Unregistering happens only in onDestroy, so
        // events still arrive while the activity is stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
    private fun initListener() {
    }
}
