/*
 * Lets the user pick one of two registration modes and opens the matching screen. type starts at
 * "1" (face); each icon sets type and swaps the two check images, and btn_add routes on type.
 */
package com.example.gexiaotu.activity

import android.content.Intent

import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity

import kotlinx.android.synthetic.main.activity_agency.*

class AgencyActivity : BaseActivity() {
    private var type = "1"//1=人脸，2=分享
    override fun initLayout(): Int {
        return R.layout.activity_agency
    }

    override fun initData() {
        iv_back.setOnClickListener {
            finish()
        }
        iv_face.setOnClickListener {//人脸登录注冊
            type = "1"
            iv_face_check.setImageResource(R.mipmap.iv_check)
            iv_share_check.setImageResource(R.mipmap.iv_uncheck)
        }

        iv_share.setOnClickListener { //分享注冊
            type = "2"
            iv_share_check.setImageResource(R.mipmap.iv_check)
            iv_face_check.setImageResource(R.mipmap.iv_uncheck)
        }

        // Only "1" opens the face screen; any other value opens the share screen.
        btn_add.setOnClickListener {
            if (type == "1") {
                startActivity(Intent(this@AgencyActivity, FaceRegisterAddActivity::class.java))
            } else {
                startActivity(Intent(this@AgencyActivity, UserShareImageActivity::class.java))
            }
        }
    }


}
