/*
 * Shows the signed-in user's profile (name, u_sj, verification label and avatar) and lets the user
 * edit it. Each request starts from the shared parameter map in OkClient.paramsInstance, is sent
 * with post2, and only acts when the reply's status is "1", after decrypting data with
 * EncryptUtil. Profile loading runs from initData and again on every AuthEvent. Row taps lead to
 * the phone and verification screens, a name dialog, or a permission request that opens the
 * gallery and uploads the picked image as the avatar. Successful name and avatar edits broadcast
 * an EditUserEvent.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.AuthEvent
import com.example.gexiaotu.event.EditUserEvent
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.NewUserInfo
import com.example.gexiaotu.myUtils.BitmapManage
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.GlideEngine
import com.example.gexiaotu.myUtils.GlideUtils
import com.example.gexiaotu.myUtils.PermissionInterceptor
import com.example.gexiaotu.myUtils.PermissionSetPageManagement
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.ViewUtils
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.lzy.okgo.model.Response
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList

class UserSettingActivity : BaseActivity(), View.OnClickListener {
    /**
     * Current avatar URL; loadData sets it from u_headimgurl and UploadImg replaces it with the
     * trimmed upload reply.
     */
    var url = ""

    override fun initData() {
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "编辑"

        // The title is set at once, but the other fields are filled only when the GetUserInfo
        // reply arrives.
        loadData()
    }

    private fun loadData() {
        val mUserInfoR = OkClient.paramsInstance.getParams()
        val mContext = context
        // If either the context or the parameter map is null, no request is sent and the screen
        // keeps its layout defaults.
        if (mContext != null && mUserInfoR != null)
            OkClient.getInstance()?.post2(mUserInfoR, "LoginRegist/GetUserInfo", object :
                OkClient.EntityCallBack<NewServiceModel?>("GetUserInfo", mContext, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel?>) {
                    super.onSuccess(response)
                    val model = response.body()
                    if (model != null) {
                        // Any status other than "1" leaves the views as they are; this override
                        // does nothing more.
                        if ("1" == model.status) {
                            val userInfo = JSONObject.parseObject(
                                EncryptUtil.httpdecrypt(model.data),
                                NewUserInfo::class.java
                            )

                            findViewById<TextView>(R.id.tv_name).text = userInfo.m_UserInfo?.u_name
                            findViewById<TextView>(R.id.tv_phone).text = userInfo.m_UserInfo?.u_sj
                            // The label depends only on realAuth being "1"; onClick later compares
                            // this same text to choose the verification screen.
                            findViewById<TextView>(R.id.tv_auth).text = if ("1" == userInfo.m_UserInfo?.realAuth) "已实名" else "未实名"
                            url = userInfo.m_UserInfo?.u_headimgurl.toString()
                            GlideUtils.loadAvatar(getContext(), userInfo.m_UserInfo?.u_headimgurl, findViewById(R.id.iv_1))
                        }
                    }
                }
            })
    }

    /**
     * 上传图片
     */
    fun UploadImg(base64: String) {
        val mUserInfoR = OkClient.paramsInstance.getParams()
        mUserInfoR?.put("u_headimgurl", base64)
        val mContext = context
        if (mContext != null && mUserInfoR != null)
            OkClient.getInstance()?.post2(mUserInfoR, "UserInfo/UploadHeadImg", object :
                OkClient.EntityCallBack<NewServiceModel?>("UploadHeadImg", mContext, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel?>) {
                    super.onSuccess(response)
                    val model = response.body()
                    if (model != null) {
                        if ("1" == model.status) {
                            // 去掉首尾的引号
                            val decrypted = EncryptUtil.httpdecrypt(model.data)
                            // For a decrypted reply of length n, characters 1 to n-2 are kept, so
                            // a 12-character reply yields a 10-character URL.
                            url = decrypted?.substring(1, decrypted.length - 1).toString()
                            GlideUtils.loadAvatar(getContext(), url, findViewById(R.id.iv_1))
                            // The event is posted only after the server accepts the change, so
                            // subscribers see the new avatar.
                            EventBus.getDefault().post(EditUserEvent())
                        }
                    }
                }
            })
    }

    /**
     * 修改用户名
     */
    private fun editUserName() {
        val mUserInfoR = OkClient.paramsInstance.getParams()
        // The name is read from tv_name, so the dialog callback must write the new text there
        // before this method runs.
        mUserInfoR?.put("u_name", findViewById<TextView>(R.id.tv_name).text.toString())
        val mContext = context
        if (mContext != null && mUserInfoR != null)
            OkClient.getInstance()?.post2(mUserInfoR, "UserInfo/EditUserName", object :
                OkClient.EntityCallBack<NewServiceModel?>("EditUserName", mContext, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel?>) {
                    super.onSuccess(response)
                    val model = response.body()
                    if (model != null) {
                        if ("1" == model.status) {
                            // On any non-"1" status no toast is shown, and tv_name keeps the name
                            // typed in the dialog.
                            ToastUtil.showShort(getContext(), "修改成功")
                            EventBus.getDefault().post(EditUserEvent())
                        }
                    }
                }
            })
    }

    override fun initLayout(): Int {
        return R.layout.activity_user_setting
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_1 -> {
                requestPermission()
            }
            R.id.ll_phone -> {
                startActivity(Intent(getContext(), ChangePhoneActivity::class.java))
            }
            R.id.ll_name -> {
                ViewUtils.showChoseDialog01(getContext(),true, object : ViewUtils.OnEditDialogClickCallback {
                    override fun clickEditOk(name: String) {
                        // This assignment must come before editUserName, which sends whatever
                        // tv_name shows.
                        findViewById<TextView>(R.id.tv_name).text = name
                        editUserName()
                    }
                    override fun clickCancel() {}
                })
            }
            R.id.ll_auth -> {
                val authStr = findViewById<TextView>(R.id.tv_auth).text
                // The destination comes from the label loadData wrote: "未实名" (not verified) opens
                // AuthActivity, any other text opens AuthFinalActivity.
                if (authStr.toString() == "未实名") {
                    startActivity(Intent(getContext(), AuthActivity::class.java))
                } else {
                    startActivity(Intent(getContext(), AuthFinalActivity::class.java))
                }
            }
            R.id.back -> {
                finish()
            }
            R.id.bt_back -> {
                finish()
            }
        }
    }

    /**
     * Delivered on the main thread, so loadData's view updates happen there; any AuthEvent
     * re-fetches the whole profile, including the auth label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AuthEvent) {
        loadData()
    }

    override fun onStart() {
        super.onStart()
        // onStart runs each time the activity becomes visible, and EventBus rejects a second
        // register of the same subscriber, so the check keeps the registration single.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the registration in onStart, so no event reaches this activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this)
    }

    /**
     * 获得访问相机与相册的权限
     */
    private fun requestPermission() {
        XXPermissions.with(this)
            .permission("android.permission.READ_MEDIA_IMAGES")
            .permission("android.permission.CAMERA")
            .interceptor(PermissionInterceptor())
            .request(object : OnPermissionCallback {

                override fun onGranted(permissions: List<String?>, all: Boolean) {

                    // If only some permissions were granted, the user is sent to the settings page
                    // and the gallery is not opened.
                    if (!all) {
                        ToastUtil.showShort(getContext(), "请在应用权限中打开相机与存储的权限,否则会影响功能的正常使用")
                        PermissionSetPageManagement.goToSetting(this@UserSettingActivity)
                        return
                    }
                    PictureSelector.create(this@UserSettingActivity)
                        .openGallery(SelectMimeType.ofImage())
                        .setImageEngine(GlideEngine.createGlideEngine())
                        .setSelectionMode(1)
                        .forResult(object : OnResultCallbackListener<LocalMedia?> {
                            override fun onResult(result: ArrayList<LocalMedia?>) {
                                // Only the first picked item is used, and the upload runs only
                                // when its realPath is non-empty.
                                if (result[0]?.realPath?.isNotEmpty() == true) {
                                    // The converted image, made with 600 and 600 as arguments,
                                    // becomes the base64 value that UploadImg sends as
                                    // u_headimgurl.
                                    UploadImg(BitmapManage.bitmapToString(result[0]!!.realPath, 600, 600))
                                }
                            }
                            override fun onCancel() {}
                        })
                }

            })
    }
}
