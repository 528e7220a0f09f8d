/*
 * Displays the stored phone number read under the "u_sj" key. A button opens
 * ChangePhoneNextActivity, where the change continues, and the back icon closes the screen.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.myUtils.StorageAppInfoUtil

class ChangePhoneActivity : BaseActivity(), View.OnClickListener {

    override fun initData() {
        // getContext() is asserted non-null here, so a null context throws.
        findViewById<TextView>(R.id.tv_phone).setText(StorageAppInfoUtil.getInfo("u_sj", getContext()!!))
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.iv_back -> finish()
            R.id.tv_change -> {
                startActivity(Intent(getContext(), ChangePhoneNextActivity::class.java))
            }
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_change_phone
    }

}
