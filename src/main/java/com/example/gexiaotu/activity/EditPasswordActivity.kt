/*
 * Changes the login password. save checks the three fields in order, then updatePwdLogin sends
 * both passwords as Md5.getMD516 digests to LoginRegist/UpdatePwdLogin. On status "1" a success
 * toast is shown and the screen closes; otherwise the server's msg, or a fallback text, is shown
 * and the form stays open for another try.
 */
package com.example.gexiaotu.activity

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.Md5
import com.example.gexiaotu.myUtils.StringUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.clickWithTrigger
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response
import java.security.NoSuchAlgorithmException

/**
 * Change the login password: old password, new password twice. Extra "type" "shop" (from
 * SettingActivity) sends through post, "user" (from NewSettingActivity) through post2.
 */
class EditPasswordActivity : BaseActivity() {

    override fun initLayout(): Int {
        return R.layout.activity_edit_password
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "修改密码"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_save).clickWithTrigger { save() }
    }

    private fun save() {
        val old = findViewById<EditText>(R.id.et_old_password).text.toString()
        val new = findViewById<EditText>(R.id.et_new_password).text.toString()
        val confirm = findViewById<EditText>(R.id.et_confirm_password).text.toString()
        // Checks stop at the first failure. The confirm check is an exact string compare, so a
        // trailing space in either field makes it fail. A new password equal to the old one is not
        // refused here.
        when {
            StringUtil.isEmpty(old) -> ToastUtil.showShort(context, "请输入原密码")
            StringUtil.isEmpty(new) -> ToastUtil.showShort(context, "请输入新密码")
            new != confirm -> ToastUtil.showShort(context, "两次输入的新密码不一致")
            else -> updatePwdLogin(old, new)
        }
    }

    private fun updatePwdLogin(old: String, new: String) {
        val params = OkClient.paramsInstance.params ?: return
        try {
            params.put("pwd_old", Md5.getMD516(old))
            params.put("pwd_new", Md5.getMD516(new))
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        // With no context the method returns before sending, so nothing happens and no message is
        // shown.
        val activity = context ?: return
        val callback = object : OkClient.EntityCallBack<NewServiceModel>("UpdatePwdLogin", activity, NewServiceModel::class.java) {
            override fun onSuccess(response: Response<NewServiceModel>?) {
                super.onSuccess(response)
                val body = response?.body()
                if (body != null && "1" == body.status) {
                    ToastUtil.showShort(context, "修改成功")
                    finish()
                } else {
                    // A null body or an empty msg falls back to the generic failure text.
                    ToastUtil.showShort(context, if (body?.msg.isNullOrEmpty()) "修改失败" else body?.msg)
                }
            }
        }
        // Any type other than "shop", including a missing extra, goes through post2. Both paths
        // share the one callback.
        if (intent.getStringExtra("type") == "shop") {
            OkClient.instance?.post(params, "LoginRegist/UpdatePwdLogin", callback)
        } else {
            OkClient.instance?.post2(params, "LoginRegist/UpdatePwdLogin", callback)
        }
    }
}
