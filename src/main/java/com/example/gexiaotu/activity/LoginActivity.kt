/*
 * Offers two login choices, and both open LoginPhoneActivity. They differ only in the "type"
 * extra: the phone-login item passes "shop" and the password-login item passes "user".
 */
package com.example.gexiaotu.activity

import android.app.Activity
import android.content.Intent
import android.view.View

import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity

/**
 * 登录页面
 */
class LoginActivity : BaseActivity(),  View.OnClickListener {


    override fun initData() {
    }

    override fun initLayout(): Int {
        return R.layout.activity_login
    }

    override fun onClick(v: View?) {
        // A null view or any other id does nothing.
        when (v?.id) {
            R.id.ll_phone_login ->
                startActivity(
                    Intent(context, LoginPhoneActivity::class.java)
                        .putExtra("type", "shop")
                )
            R.id.ll_password_login ->
                startActivity(
                    Intent(context, LoginPhoneActivity::class.java)
                        .putExtra("type", "user")
                )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {
                val authReturnMsg = data?.getStringExtra("auth_result") ?: return
            }
        }
    }
}
