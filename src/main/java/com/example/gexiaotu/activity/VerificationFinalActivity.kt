/*
 * Success screen opened after a confirmation. It sets its title, and both the back icon and the
 * home button just finish it.
 */
package com.example.gexiaotu.activity

import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity

import kotlinx.android.synthetic.main.activity_verification_final.*

class VerificationFinalActivity : BaseActivity() {

    override fun initLayout(): Int {
        return R.layout.activity_verification_final
    }

    override fun initData() {
        tv_title.text = "核销成功"
        iv_back.setOnClickListener {
            finish()
        }
        back_home.setOnClickListener {
            finish()
        }
    }
}
