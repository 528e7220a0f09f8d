/*
 * Shows an HTML fragment passed in the "url" extra inside a fixed page template, with the "title"
 * extra as the header. getHtmlData wraps the fragment in a viewport and an image-sizing style. The
 * WebView then loads the result with Constant.imageUrl as its base.
 */
package com.example.gexiaotu.activity

import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.myUtils.Constant

class H5WebActivity : BaseActivity() {

    override fun initLayout(): Int {
        return R.layout.activity_notice_detail
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        val webSetting: WebSettings = findViewById<WebView>(R.id.web_view).settings
        // 缩放
        webSetting.javaScriptEnabled = true
        webSetting.builtInZoomControls = true
        webSetting.setSupportZoom(true)
        //设置自适应屏幕，两者合用
        webSetting.loadWithOverviewMode = true //图片适应手机屏幕
        webSetting.useWideViewPort = true  //设置此属性，任意比例缩放。

        webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSetting.javaScriptCanOpenWindowsAutomatically = true
        // The "url" extra is used as body markup, not fetched as an address; the !! throws if the
        // extra is absent.
        val url = getHtmlData(intent.getStringExtra("url")!!)
        if (url != null) {
            // With Constant.imageUrl as the base, relative src and href values in the fragment
            // resolve against it; no history URL is recorded.
            findViewById<WebView>(R.id.web_view).loadDataWithBaseURL(
                Constant.imageUrl,
                url,
                "text/html",
                "utf-8",
                null
            )
        }
    }

    /**
     * 拼装html代码
     */
    private fun getHtmlData(bodyHTML: String): String {
        // The style caps images at the view width so large pictures shrink to fit, and the
        // viewport fixes the page width to the device width at scale 1.
        val head =
            "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;} body{background:#FFFFFF}</style></head><body>"
        val end = "</body></html>"
        return head + bodyHTML + end
    }

}
