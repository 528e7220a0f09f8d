/*
 * Shows a rule text in a WebView, using the "code" extra both to pick the title and as doc_id for
 * Index/GetRuleDesc. The WebView is configured first, then the request runs. A successful response
 * is decrypted, parsed with fastjson into NoticeModel, and its contents are wrapped in a minimal
 * HTML page. That page is loaded with Constant.imageUrl as the base URL, so relative image paths
 * in the content resolve against it.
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

class UserRuleDetailActivity: BaseActivity() {

    /**
     * Holds the parsed rule once a request succeeds.
     */
    var bean = NoticeModel()

    override fun initData() {
        val type = intent.getStringExtra("code")
        // A null or unlisted code matches no branch below, so this default title stays.
        var title = "奖励规则"
        when (type) {
            "1332" -> title = "消费补贴规则"
            "1333" -> title = "消费券使用规则"
            "1334" -> title = "消费券额度使用规则"
            "1335" -> title = "消费券余额使用规则"
            "1336" -> title = "赠送额度使用规则"
            "1337" -> title = "我的积分使用规则"
            "1338" -> title = "通用额度使用规则"
            "1339" -> title = "佣金使用规则"
            "1340" -> title = "固定补贴余额使用规则"
            "1341" -> title = "商务补贴余额使用规则"
            "1342" -> title = "签到积分规则"
            "1343" -> title = "专享额度使用规则"
            "1344" -> title = "权益任务规则"
            "1362" -> title = "淘宝返利教程"
        }
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        val webView = findViewById<WebView>(R.id.web_view)
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        // mixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        webSettings.builtInZoomControls = true
        webSettings.setSupportZoom(true)
        // Together with the wide viewport and single-column layout, this fits the page to the
        // screen width.
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

        getRuleDesc()
    }

    /**
     * The viewport tag sets the device width and turns off user scaling, while the style scales
     * images to the container width with their aspect ratio kept.
     */
    internal fun getHtmlData(bodyHTML: String): String {
        val head =
            "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:100%; height:auto;} body{background:#FFFFFF}</style></head><body>"
        val end = "</body></html>"
        return head + bodyHTML + end
    }

    private fun getRuleDesc() {
        val params = OkClient.paramsInstance.params
        params?.put("doc_id", intent.getStringExtra("code"))

        getContext()?.let {
            if (params != null) {
                OkClient.getInstance()?.post2(
                    params, "Index/GetRuleDesc",
                    object : OkClient.EntityCallBack<NewServiceModel>(
                        "GetRuleDesc",
                        it,
                        NewServiceModel::class.java
                    ) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            val bean = response!!.body()
                            // Only status "1" loads content, and any other result leaves the
                            // WebView empty.
                            if (bean != null && "1" == bean.status) {
                                val result = EncryptUtil.httpdecrypt(bean.data)
                                // The local bean shadows the field, so the field is named through
                                // the activity label.
                                this@UserRuleDetailActivity.bean =
                                    JSONObject.parseObject(result, NoticeModel::class.java)
                                // A null contents field makes the !! operator throw here.
                                val content = getHtmlData(this@UserRuleDetailActivity.bean.contents!!)
                                // The history URL is null, so no history entry URL is set for this
                                // page.
                                findViewById<WebView>(R.id.web_view).loadDataWithBaseURL(
                                    Constant.imageUrl,
                                    content,
                                    "text/html",
                                    "utf-8",
                                    null
                                )
                            }
                        }
                    })
            }
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_rule_detail
    }
}
