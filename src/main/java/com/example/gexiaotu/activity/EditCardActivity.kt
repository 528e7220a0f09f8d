/*
 * Lets the user edit their business card and see it drawn live in one of five card layouts. On
 * start it fetches the saved card, decrypts and parses it, and fills the edit fields. It also
 * copies the image URLs, per-field visibility flags, template and background into fields. It then
 * shows only the saved template's layout and applies those flags to that layout's views. Text
 * watchers on the edit fields rewrite the matching label in all five layouts as the user types.
 * Tapping the avatar asks for permissions, then picks and uploads an image and keeps the returned
 * URL. Saving posts the edited text with the stored fields, broadcasts an EditCardEvent and closes
 * the screen.
 */
package com.example.gexiaotu.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.EditCardEvent
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.UserCardInfoModel
import com.example.gexiaotu.myUtils.BitmapManage
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.GlideEngine
import com.example.gexiaotu.myUtils.PermissionInterceptor
import com.example.gexiaotu.myUtils.PermissionSetPageManagement
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.example.gexiaotu.viewone.RadiuImageView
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
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.squareup.picasso.Picasso
import org.greenrobot.eventbus.EventBus

class EditCardActivity : BaseActivity() {

    /**
     * Avatar URL sent back on save. It is filled from the fetched card, or "" when the server
     * gives none, and is replaced by the URL returned from a successful upload.
     */
    private var headimgurl = ""
    /**
     * Visibility flags for the card's fields. They are copied from the fetched card and posted
     * back unchanged by editBusCard, since nothing in this class lets the user change them. On
     * load a value of 0 hides the matching view and any other value shows it.
     */
    private var headimg_view = 0
    private var name_view = 0
    private var phone_view = 0
    private var company_view = 0
    private var job_view = 0
    private var address_view = 0
    /**
     * Card layout number from the server. Values 1 to 5 select a layout, and 3 also decides that
     * profile_picture is shown as the avatar on load and sent on save. It stays 0 until the fetch
     * succeeds.
     */
    private var template = 0
    /**
     * Avatar picture used by template 3 in place of headimgurl. It is posted only when template is
     * 3.
     */
    private var profile_picture = ""
    /**
     * Background value carried from the fetched card into the save request. It is separate from
     * the background picture URL, which is only loaded into iv_bg.
     */
    private var background = 0
    override fun initLayout(): Int {
        return R.layout.activity_edit_card
    }

    /**
     * The watchers are attached before getBusCardInfo runs. That way, when the fetch fills the
     * edit fields with setText, every layout's labels pick up the loaded values too.
     */
    override fun initData() {

        // Screen title, "My card".
        findViewById<TextView>(R.id.tv_title).text = "我的名片"

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        val et_name = findViewById<EditText>(R.id.et_name)
        // Each watcher works only in afterTextChanged and writes the full current text into the
        // same field of all five layouts, not just the visible one. For example, typing 张三 gives
        // "姓名：张三" (name) in layouts 1, 2, 3 and 5.
        et_name.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.tv_name_1).text = "姓名：$s"
                findViewById<TextView>(R.id.tv_name_2).text = "姓名：$s"
                findViewById<TextView>(R.id.tv_name_3).text = "姓名：$s"
                // Layout 4 shows the bare name with no label, so the same input appears there as
                // just "张三".
                findViewById<TextView>(R.id.tv_name_4).text = "$s"
                findViewById<TextView>(R.id.tv_name_5).text = "姓名：$s"
            }
        })
        val et_phone = findViewById<EditText>(R.id.et_phone)
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The phone label "电话：" is the same in all five layouts, with no special case for
                // layout 4.
                findViewById<TextView>(R.id.tv_phone_1).text = "电话：$s"
                findViewById<TextView>(R.id.tv_phone_2).text = "电话：$s"
                findViewById<TextView>(R.id.tv_phone_3).text = "电话：$s"
                findViewById<TextView>(R.id.tv_phone_4).text = "电话：$s"
                findViewById<TextView>(R.id.tv_phone_5).text = "电话：$s"
            }
        })
        val et_post = findViewById<EditText>(R.id.et_post)
        et_post.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.tv_post_1).text = "职位：$s"
                findViewById<TextView>(R.id.tv_post_2).text = "职位：$s"
                findViewById<TextView>(R.id.tv_post_3).text = "职位：$s"
                // Layout 4 shows the job after a slash, for example "/经理", while the other layouts
                // use the "职位：" (post) prefix.
                findViewById<TextView>(R.id.tv_post_4).text = "/$s"
                findViewById<TextView>(R.id.tv_post_5).text = "职位：$s"
            }
        })
        val et_company = findViewById<EditText>(R.id.et_company)
        et_company.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The company label "公司：" is identical in all five layouts.
                findViewById<TextView>(R.id.tv_company_1).text = "公司：$s"
                findViewById<TextView>(R.id.tv_company_2).text = "公司：$s"
                findViewById<TextView>(R.id.tv_company_3).text = "公司：$s"
                findViewById<TextView>(R.id.tv_company_4).text = "公司：$s"
                findViewById<TextView>(R.id.tv_company_5).text = "公司：$s"
            }
        })
        val et_address = findViewById<EditText>(R.id.et_address)
        et_address.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The address label "地址：" is identical in all five layouts.
                findViewById<TextView>(R.id.tv_address_1).text = "地址：$s"
                findViewById<TextView>(R.id.tv_address_2).text = "地址：$s"
                findViewById<TextView>(R.id.tv_address_3).text = "地址：$s"
                findViewById<TextView>(R.id.tv_address_4).text = "地址：$s"
                findViewById<TextView>(R.id.tv_address_5).text = "地址：$s"
            }
        })
        // Saving is allowed only when name, phone, post and address are all non-empty; company and
        // introduction may be left blank. Otherwise a toast asks the user to fill in complete
        // information and no request is sent.
        findViewById<TextView>(R.id.btn_add).setOnClickListener {
            if (findViewById<EditText>(R.id.et_name).text.isNotEmpty() && findViewById<EditText>(
                    R.id.et_phone
                ).text.isNotEmpty() &&
                findViewById<EditText>(R.id.et_post).text.isNotEmpty() && findViewById<EditText>(R.id.et_address).text.isNotEmpty()
            ) {
                editBusCard()
            } else {
                ToastUtil.showShort(getContext(), "请填写完整信息")
            }
        }
        // Tapping the large avatar starts the permission check, which leads to the image picker
        // and then the upload.
        findViewById<QMUIRadiusImageView>(R.id.iv_avatar_bg).setOnClickListener {
            requestPermission()
        }
        getBusCardInfo()
    }

    /**
     * Loads the saved card from "BusCard/GetBusCardInfo" and does nothing unless a context and a
     * parameter set exist and the reply status is "1". The reply data is decrypted with
     * EncryptUtil.httpdecrypt and parsed by Gson into UserCardInfoModel. The updates then run in a
     * fixed order: edit fields, stored fields, layout visibility, and finally each field's view in
     * the active layout.
     */
    private fun getBusCardInfo() {
        val httpParams = OkClient.getParamsInstance().params
        val context = getContext()
        if (context != null && httpParams != null) {
            OkClient.getInstance()?.post2(
                httpParams,
                "BusCard/GetBusCardInfo",
                object : OkClient.EntityCallBack<NewServiceModel?>(
                    "GetBusCardInfo",
                    context,
                    NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel?>?) {
                        super.onSuccess(response)
                        response!!.body()?.let {
                            if ("1" == it.status) {
                                val httpdecrypt = EncryptUtil.httpdecrypt(it.data)
                                val userCardInfo =
                                    Gson().fromJson(httpdecrypt, UserCardInfoModel::class.java)
                                // Picasso throws on an empty path but accepts null and simply
                                // clears the target. ifEmpty { null } turns an empty URL into
                                // null, so a card with no picture leaves the view blank instead of
                                // failing.
                                Picasso.get().load(userCardInfo.background_picture?.ifEmpty { null }).into(findViewById<QMUIRadiusImageView>(R.id.iv_bg))
                                profile_picture = userCardInfo.profile_picture ?: ""
                                // These setText calls fire the watchers added in initData, so all
                                // five layouts receive the fetched text here. An empty value
                                // leaves a label such as "姓名：" with nothing after it.
                                findViewById<EditText>(R.id.et_address).setText(userCardInfo.address)
                                findViewById<EditText>(R.id.et_name).setText(userCardInfo.name)
                                findViewById<EditText>(R.id.et_phone).setText(userCardInfo.phone)
                                findViewById<EditText>(R.id.et_post).setText(userCardInfo.job_title)
                                findViewById<EditText>(R.id.et_company).setText(userCardInfo.company)
                                findViewById<EditText>(R.id.et_introduce).setText(userCardInfo.introduction)
                                headimgurl = userCardInfo.headimgurl ?: ""
                                background = userCardInfo.background
                                headimg_view = userCardInfo.headimg_view
                                name_view = userCardInfo.name_view
                                phone_view = userCardInfo.phone_view
                                job_view = userCardInfo.job_view
                                company_view = userCardInfo.company_view
                                address_view = userCardInfo.address_view
                                template = userCardInfo.template
                                Picasso.get().load(userCardInfo.headimgurl?.ifEmpty { null })
                                    .into(findViewById<QMUIRadiusImageView>(R.id.iv_avatar_bg))
                                // Only templates 1 to 5 are applied. For example, template 0 or 6
                                // just prints "invalid template value" and leaves every layout's
                                // visibility as the layout file set it, although the edit fields
                                // and stored values above are already filled.
                                if (1 > userCardInfo.template || 5 < userCardInfo.template) {
                                    println("模板值无效: ${userCardInfo.template}") // 处理无效情况
                                } else {
                                    // This runs after the setText calls above. As a result, the
                                    // text written below for the active layout, including the
                                    // "未设置" (not set) placeholder, is not overwritten by the
                                    // watchers.
                                    showUserCardTemplate(userCardInfo.template)
                                    // Each block below follows one rule: a flag of 0 hides the
                                    // active layout's view. Any other value shows the view and
                                    // writes the field's value, or "未设置" when the value is null or
                                    // empty.
                                    if (userCardInfo.headimg_view == 0) {
                                        getImageView(userCardInfo.template)?.visibility = View.GONE
                                    } else {
                                        getImageView(userCardInfo.template)?.visibility =
                                            View.VISIBLE
                                        // Template 3 shows profile_picture as its avatar; all
                                        // other templates show headimgurl.
                                        val imgurl =
                                            if (userCardInfo.template == 3) userCardInfo.profile_picture else userCardInfo.headimgurl
                                        getImageView(userCardInfo.template)?.let { imageView ->
                                            Picasso.get().load(imgurl?.ifEmpty { null }).into(imageView)
                                        }
                                    }
                                    if (userCardInfo.name_view == 0) {
                                        getNameTextView(userCardInfo.template)?.visibility =
                                            View.GONE
                                    } else {
                                        getNameTextView(userCardInfo.template)?.visibility =
                                            View.VISIBLE
                                        // Layout 4 gets the bare name, so an empty name reads
                                        // "未设置" there but "姓名：未设置" in the other layouts.
                                        if (userCardInfo.template == 4) {
                                            getNameTextView(userCardInfo.template)?.text =
                                                if (userCardInfo.name.isNullOrEmpty()) "未设置" else userCardInfo.name
                                        } else {
                                            getNameTextView(userCardInfo.template)?.text =
                                                "姓名：${if (userCardInfo.name.isNullOrEmpty()) "未设置" else userCardInfo.name}"
                                        }
                                    }
                                    if (userCardInfo.phone_view == 0) {
                                        getPhoneTextView(userCardInfo.template)?.visibility =
                                            View.GONE
                                    } else {
                                        getPhoneTextView(userCardInfo.template)?.visibility =
                                            View.VISIBLE
                                        getPhoneTextView(userCardInfo.template)?.text =
                                            "电话：${if (userCardInfo.phone.isNullOrEmpty()) "未设置" else userCardInfo.phone}"
                                    }
                                    if (userCardInfo.company_view == 0) {
                                        getCompanyTextView(userCardInfo.template)?.visibility =
                                            View.GONE
                                    } else {
                                        getCompanyTextView(userCardInfo.template)?.visibility =
                                            View.VISIBLE
                                        getCompanyTextView(userCardInfo.template)?.text =
                                            "公司：${if (userCardInfo.company.isNullOrEmpty()) "未设置" else userCardInfo.company}"
                                    }
                                    if (userCardInfo.job_view == 0) {
                                        getJobTextView(userCardInfo.template)?.visibility =
                                            View.GONE
                                    } else {
                                        getJobTextView(userCardInfo.template)?.visibility =
                                            View.VISIBLE
                                        // Layout 4 prefixes the job with "/", giving "/未设置" when
                                        // the job is empty.
                                        if (userCardInfo.template == 4) {
                                            getJobTextView(userCardInfo.template)?.text =
                                                "/${if (userCardInfo.job_title.isNullOrEmpty()) "未设置" else userCardInfo.job_title}"
                                        } else {
                                            getJobTextView(userCardInfo.template)?.text =
                                                "职位：${if (userCardInfo.job_title.isNullOrEmpty()) "未设置" else userCardInfo.job_title}"
                                        }
                                    }
                                    if (userCardInfo.address_view == 0) {
                                        getAddressTextView(userCardInfo.template)?.visibility =
                                            View.GONE
                                    } else {
                                        getAddressTextView(userCardInfo.template)?.visibility =
                                            View.VISIBLE
                                        getAddressTextView(userCardInfo.template)?.text =
                                            "地址：${if (userCardInfo.address.isNullOrEmpty()) "未设置" else userCardInfo.address}"
                                    }
                                }
                            }
                        }
                    }
                })
        }
    }

    /**
     * Posts the edited card to "BusCard/EditBusCard". The six text values come from the edit
     * boxes. Images, flags, template and background come from the fields set by getBusCardInfo or
     * uploadImg, so saving before the fetch succeeds sends their initial "" and 0 values. If
     * params is null, every put is skipped and no request is made.
     */
    private fun editBusCard() {
        val params = OkClient.getParamsInstance().params
        params?.put("name", findViewById<EditText>(R.id.et_name).text.toString())
        params?.put("phone", findViewById<EditText>(R.id.et_phone).text.toString())
        params?.put("job_title", findViewById<EditText>(R.id.et_post).text.toString())
        params?.put("address", findViewById<EditText>(R.id.et_address).text.toString())
        params?.put("company", findViewById<EditText>(R.id.et_company).text.toString())
        params?.put("introduction", findViewById<EditText>(R.id.et_introduce).text.toString())
        // profile_picture is included only for template 3, the one layout that displays it.
        if (template == 3) {
            params?.put("profile_picture", profile_picture)
        }
        params?.put("headimgurl", headimgurl)
        params?.put("headimg_view", headimg_view)
        params?.put("name_view", name_view)
        params?.put("phone_view", phone_view)
        params?.put("job_view", job_view)
        params?.put("company_view", company_view)
        params?.put("address_view", address_view)
        params?.put("template", template)
        params?.put("background", background)
        val context = getContext()
        if (context != null && params != null) {

            OkClient.getInstance()?.post2(
                params,
                "BusCard/EditBusCard",
                object : OkClient.EntityCallBack<NewServiceModel?>(
                    "EditBusCard",
                    context,
                    NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel?>?) {
                        super.onSuccess(response)
                        // On status "1" it shows "修改成功" (saved successfully), posts an
                        // EditCardEvent on the default EventBus for any subscribers, and closes
                        // the screen. Any other status leaves the screen open with no message from
                        // this method.
                        response!!.body()?.let {
                            if ("1" == it.status) {
                                ToastUtil.showShort(getContext(), "修改成功")
                                EventBus.getDefault().post(EditCardEvent())
                                finish()
                            }
                        }
                    }
                })
        }

    }


    /**
     * Sends an image string as "base64Data" to "UserInfo/UploadImg". On status "1", the decrypted
     * reply becomes the new headimgurl and is loaded into the large avatar and into the avatars of
     * all five layouts. The new URL is kept only in memory until editBusCard posts it.
     */
    fun uploadImg(base64: String) {
        val httpParams = OkClient.getParamsInstance().params
        httpParams?.put("base64Data", base64)
        val context = getContext()
        if (context != null && httpParams != null) {
            OkClient.getInstance()?.post2(
                httpParams,
                "UserInfo/UploadImg",
                object : OkClient.EntityCallBack<NewServiceModel?>(
                    "UploadImg",
                    context,
                    NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel?>?) {
                        super.onSuccess(response)
                        response!!.body()?.let {
                            if ("1" == it.status) {
                                val httpdecrypt = EncryptUtil.httpdecrypt(it.data)
                                // the returned value is wrapped in quotes
                                val url = httpdecrypt?.substring(1, httpdecrypt.length - 1).toString()
                                headimgurl = url
                                // All six avatar views are updated with the same URL, whichever
                                // layout is visible.
                                Picasso.get().load(url).into(findViewById<QMUIRadiusImageView>(R.id.iv_avatar_bg))
                                Picasso.get().load(url).into(findViewById<QMUIRadiusImageView>(R.id.iv_avatar_1))
                                Picasso.get().load(url).into(findViewById<ImageView>(R.id.iv_avatar_2))
                                Picasso.get().load(url).into(findViewById<RadiuImageView>(R.id.iv_avatar_3))
                                Picasso.get().load(url).into(findViewById<QMUIRadiusImageView>(R.id.iv_avatar_4))
                                Picasso.get().load(url).into(findViewById<QMUIRadiusImageView>(R.id.iv_avatar_5))

                            }
                        }
                    }
                })
        }
    }


    /**
     * Shows the one layout whose number equals templateId and hides the other four; any other
     * value hides all five.
     */
    fun showUserCardTemplate(templateId: Int) {
        findViewById<ConstraintLayout>(R.id.cl_user_card_1).visibility =
            if (templateId == 1) View.VISIBLE else View.GONE
        findViewById<ConstraintLayout>(R.id.cl_user_card_2).visibility =
            if (templateId == 2) View.VISIBLE else View.GONE
        findViewById<ConstraintLayout>(R.id.cl_user_card_3).visibility =
            if (templateId == 3) View.VISIBLE else View.GONE
        findViewById<ConstraintLayout>(R.id.cl_user_card_4).visibility =
            if (templateId == 4) View.VISIBLE else View.GONE
        findViewById<ConstraintLayout>(R.id.cl_user_card_5).visibility =
            if (templateId == 5) View.VISIBLE else View.GONE
    }


    /**
     * Each getter below maps a template number from 1 to 5 to that layout's view for one field and
     * returns null for any other number. Callers use ?., so an unknown template changes nothing.
     * The layouts use different avatar view classes, and all are returned as ImageView.
     */
    fun getImageView(templateId: Int): ImageView? {
        return when (templateId) {
            1 -> findViewById<QMUIRadiusImageView>(R.id.iv_avatar_1)
            2 -> findViewById<ImageView>(R.id.iv_avatar_2)
            3 -> findViewById<RadiuImageView>(R.id.iv_avatar_3)
            4 -> findViewById<QMUIRadiusImageView>(R.id.iv_avatar_4)
            5 -> findViewById<QMUIRadiusImageView>(R.id.iv_avatar_5)
            else -> null
        }
    }

    fun getNameTextView(templateId: Int): TextView? {
        return when (templateId) {
            1 -> findViewById<TextView>(R.id.tv_name_1)
            2 -> findViewById<TextView>(R.id.tv_name_2)
            3 -> findViewById<TextView>(R.id.tv_name_3)
            4 -> findViewById<TextView>(R.id.tv_name_4)
            5 -> findViewById<TextView>(R.id.tv_name_5)
            else -> null
        }
    }

    fun getPhoneTextView(templateId: Int): TextView? {
        return when (templateId) {
            1 -> findViewById<TextView>(R.id.tv_phone_1)
            2 -> findViewById<TextView>(R.id.tv_phone_2)
            3 -> findViewById<TextView>(R.id.tv_phone_3)
            4 -> findViewById<TextView>(R.id.tv_phone_4)
            5 -> findViewById<TextView>(R.id.tv_phone_5)
            else -> null
        }
    }

    fun getCompanyTextView(templateId: Int): TextView? {
        return when (templateId) {
            1 -> findViewById<TextView>(R.id.tv_company_1)
            2 -> findViewById<TextView>(R.id.tv_company_2)
            3 -> findViewById<TextView>(R.id.tv_company_3)
            4 -> findViewById<TextView>(R.id.tv_company_4)
            5 -> findViewById<TextView>(R.id.tv_company_5)
            else -> null
        }
    }

    /**
     * The job field uses the tv_post ids, which are the same views the et_post watcher writes to.
     */
    fun getJobTextView(templateId: Int): TextView? {
        return when (templateId) {
            1 -> findViewById<TextView>(R.id.tv_post_1)
            2 -> findViewById<TextView>(R.id.tv_post_2)
            3 -> findViewById<TextView>(R.id.tv_post_3)
            4 -> findViewById<TextView>(R.id.tv_post_4)
            5 -> findViewById<TextView>(R.id.tv_post_5)
            else -> null
        }
    }

    fun getAddressTextView(templateId: Int): TextView? {
        return when (templateId) {
            1 -> findViewById<TextView>(R.id.tv_address_1)
            2 -> findViewById<TextView>(R.id.tv_address_2)
            3 -> findViewById<TextView>(R.id.tv_address_3)
            4 -> findViewById<TextView>(R.id.tv_address_4)
            5 -> findViewById<TextView>(R.id.tv_address_5)
            else -> null
        }
    }


    /**
     * Requests image-read, external-storage-write and camera permissions through XXPermissions,
     * with PermissionInterceptor attached. If any are refused, a toast asks the user to enable
     * camera and storage permissions and the settings page opens. Only when all are granted does
     * the single-image gallery open, with Glide drawing the previews.
     */
    private fun requestPermission() {
        XXPermissions.with(this)
            .permission(Permission.READ_MEDIA_IMAGES)
            .permission(Permission.WRITE_EXTERNAL_STORAGE)
            .permission(Permission.CAMERA)
            .interceptor(PermissionInterceptor())
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                    if (!allGranted) {
                        ToastUtil.showShort(getContext(), "请在应用权限中打开相机与存储的权限,否则会影响功能的正常使用")
                        PermissionSetPageManagement.goToSetting(this@EditCardActivity)
                        return
                    }
                    PictureSelector.create(this@EditCardActivity)
                        .openGallery(SelectMimeType.ofImage())
                        .setImageEngine(GlideEngine.createGlideEngine())
                        .setSelectionMode(SelectModeConfig.SINGLE)
                        .forResult(object : OnResultCallbackListener<LocalMedia> {
                            override fun onResult(result: ArrayList<LocalMedia>?) {
                                // Every returned item with a non-empty realPath is uploaded. Each
                                // is first converted by BitmapManage.bitmapToString with 600 and
                                // 600, and items with an empty path are skipped silently.
                                for (img in result!!) {
                                    if (img.realPath.isNotEmpty()) {
                                        uploadImg(
                                            BitmapManage
                                                .bitmapToString(img.realPath, 600, 600)
                                        )
                                    }


                                }

                            }

                            // Cancelling the picker does nothing, so headimgurl keeps its current
                            // value.
                            override fun onCancel() {}
                        })


                }
            })
    }

    /**
     * Unregisters this activity from the default EventBus when the screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this);
    }


}
