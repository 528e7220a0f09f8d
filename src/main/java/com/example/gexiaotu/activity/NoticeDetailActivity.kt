/*
 * Shows the detail of one notice in a WebView and two text views. initData sets up the back button
 * and the WebView, then picks one of two fetch methods by the "type" extra; both post the "id"
 * extra as doc_id to the same endpoint. On a status "1" reply, the payload is decrypted, parsed
 * into bean, and its title, date and HTML body are shown, the body wrapped by getHtmlData first.
 */
package com.example.gexiaotu.activity

import android.os.Build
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

class NoticeDetailActivity : BaseActivity() {

    /**
     * Holds the most recently parsed notice; it is a default instance until a request succeeds,
     * then each success replaces it.
     */
    var bean = NoticeModel()

    /**
     * The WebView is set up here, before the request starts, so the settings are already in place
     * when a callback loads content into it.
     */
    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "公告详情"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        val webView = findViewById<WebView>(R.id.web_view)
        val webSetting = webView.settings
        webSetting.javaScriptEnabled = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        webSetting.builtInZoomControls = true
        webSetting.setSupportZoom(true)
        webSetting.loadWithOverviewMode = true
        webSetting.useWideViewPort = true
        webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        // Only the exact value "user" takes the post2 path; any other value, or a missing extra
        // (null), falls through to getNoticeDetail.
        if (intent.getStringExtra("type") == "user") {
            getUserNoticeDetail()
        } else {
            getNoticeDetail()
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_notice_detail
    }

    /**
     * Wraps an HTML fragment in a full page. The viewport meta fits the page to device width, and
     * the img rule caps images at the container width. For example, "<p>a</p>" becomes the head
     * string, then "<p>a</p>", then "</body></html>".
     */
    fun getHtmlData(bodyHTML: String): String {
        val head =
            "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;} body{background:#FFFFFF}</style></head><body>"
        val foot = "</body></html>"
        return head + bodyHTML + foot
    }

    /**
     * Builds params from the shared OkClient params instance; if either params or the context is
     * null, no request is sent and the screen stays empty.
     */
    private fun getNoticeDetail() {
        val params = OkClient.getParamsInstance().params
        params?.put("doc_id", intent.getStringExtra("id"))
        getContext()?.let {
            if (params != null) {
                OkClient.getInstance()?.post(
                    params,"Index/GetNoticeDetail",object :
                    OkClient.EntityCallBack<NewServiceModel>("GetNoticeDetail", it,NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        // A null body, or any status other than "1", leaves the views unchanged.
                        response!!.body()?.let { bean ->
                            if (bean.status == "1") {
                                val str = EncryptUtil.httpdecrypt(bean.data)
                                this@NoticeDetailActivity.bean =
                                    JSONObject.parseObject(str, NoticeModel::class.java)
                                findViewById<TextView>(R.id.tv_content).text = this@NoticeDetailActivity.bean.title
                                findViewById<TextView>(R.id.tv_time).text = this@NoticeDetailActivity.bean.createdate
                                val html = this@NoticeDetailActivity.bean.contents
                                // contents is force-unwrapped, so a notice parsed without contents
                                // throws here.
                                val html2 = getHtmlData(html!!)
                                // Relative URLs in the body, such as image paths, resolve against
                                // Constant.imageUrl.
                                findViewById<WebView>(R.id.web_view).loadDataWithBaseURL(Constant.imageUrl,html2,"text/html", "utf-8", null)
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * Same flow as getNoticeDetail, with the same endpoint and callback tag; only the post2 call
     * differs, so edits to the success handling belong in both.
     */
    private fun getUserNoticeDetail() {
        val params = OkClient.getParamsInstance().params
        params?.put("doc_id", intent.getStringExtra("id"))
        getContext()?.let {
            if (params != null) {
                OkClient.getInstance()?.post2(
                    params,"Index/GetNoticeDetail",object :
                    OkClient.EntityCallBack<NewServiceModel>("GetNoticeDetail", it,NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        response!!.body()?.let { bean ->
                            if (bean.status == "1") {
                                val str = EncryptUtil.httpdecrypt(bean.data)
                                this@NoticeDetailActivity.bean =
                                    JSONObject.parseObject(str, NoticeModel::class.java)
                                findViewById<TextView>(R.id.tv_content).text = this@NoticeDetailActivity.bean.title
                                findViewById<TextView>(R.id.tv_time).text = this@NoticeDetailActivity.bean.createdate
                                val html = this@NoticeDetailActivity.bean.contents
                                val html2 = getHtmlData(html!!)
                                findViewById<WebView>(R.id.web_view).loadDataWithBaseURL(Constant.imageUrl,html2,"text/html", "utf-8", null)
                            }
                        }
                    }
                })
            }
        }
    }
}
