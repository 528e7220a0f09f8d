/*
 * Displays a rules page in a WebView. initData sets the title and back button, enables JavaScript
 * and zooming, fits the page to the screen, then requests Statistics/BonusPoolRules. On a "1"
 * status, the response data is passed through EncryptUtil.httpdecrypt and parsed into a
 * NoticeModel with fastjson. getHtmlData then wraps its contents in a full HTML document, which is
 * loaded with Constant.imageUrl as the base URL.
 */
package com.example.gexiaotu.activity

import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.NoticeModel
import com.example.gexiaotu.myUtils.Constant
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response

class WebActivity : BaseActivity() {
    override fun initLayout(): Int {
        return R.layout.activity_web
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "活动说明";
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        val mWebSettings = findViewById<WebView>(R.id.web_view).settings
        mWebSettings.javaScriptEnabled = true
        mWebSettings.builtInZoomControls = true
        mWebSettings.setSupportZoom(true)
        mWebSettings.loadWithOverviewMode = true
        // A wide viewport together with overview mode lets the page start scaled to the screen
        // width. SINGLE_COLUMN lays content out to fit that width.
        mWebSettings.useWideViewPort = true
        mWebSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        GetNoticeDetail()
    }

    /**
     * Wraps a body fragment in a document whose viewport meta sets the width to the device width.
     * Its CSS limits images to 100% of the width, keeps their aspect ratio and sets a white
     * background.
     */
    private fun getHtmlData(bodyHTML: String): String? {
        val head =
            "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;} body{background:#FFFFFF}</style></head><body>"
        return head + bodyHTML + "</body></html>"
    }

    private fun GetNoticeDetail() {
        val params = OkClient.paramsInstance.params
        context?.let {
            if (params != null) {
                // The shared params object is sent without additions, unlike the paged wages
                // request.
                OkClient.instance?.post(
                    params, "Statistics/BonusPoolRules",
                    object : OkClient.EntityCallBack<NewServiceModel>(
                        "BonusPoolRules",
                        it,
                        NewServiceModel::class.java
                    ) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            val model = response!!.body()
                            if (model != null && "1" == model.status) {
                                val `is` = EncryptUtil.httpdecrypt(model.data)
                                val bd = JSONObject.parseObject(`is`, NoticeModel::class.java)
                                // contents is asserted non-null. It is the HTML body fragment that
                                // getHtmlData wraps into the page.
                                val html = getHtmlData(bd.contents!!)
                                if (html != null) {
                                    // With Constant.imageUrl as the base URL, relative paths
                                    // inside contents, such as image sources, resolve against it.
                                    // The data is declared as text/html in utf-8.
                                    findViewById<WebView>(R.id.web_view).loadDataWithBaseURL(
                                        Constant.imageUrl,
                                        html,
                                        "text/html",
                                        "utf-8",
                                        null
                                    )
                                }
                            }
                        }
                    })
            }
        }
    }
}
