/*
 * Shows a merchant licence image whose URL arrives in the "image_url" intent extra. The image is
 * loaded into the page with Glide, and tapping it opens a full-screen preview of the same URL. The
 * back arrow simply finishes the activity.
 */
package com.example.gexiaotu.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cc.shinichi.library.ImagePreview

import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.myUtils.GlideUtils

/**
 * 查看营业执照
 */
class LicenseActivity : BaseActivity() {

    override fun initData() {

        findViewById<TextView>(R.id.tv_title).text = "商家资质许可证"

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        GlideUtils.loadImage(context,intent.getStringExtra("image_url"),findViewById(R.id.image_license))
        findViewById<ImageView>(R.id.image_license).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The string template turns a missing extra into the text "null" rather than
                // passing null to the preview.
                ImagePreview.getInstance()
                        .setContext(context!!)
                        .setImage("${intent.getStringExtra("image_url")}")
                        .start()// 开启预览
            }
        })

    }

    override fun initLayout(): Int {
        return R.layout.activity_license
    }



}
