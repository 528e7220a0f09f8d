/*
 * Opens the URL given in the "url" intent extra in a WebView with JavaScript, zoom and a wide
 * viewport turned on, and shows the "title" extra as the heading. It also exposes JsInterface to
 * the page's scripts under the name "Android".
 */
package com.example.gexiaotu.activity

import android.content.Context
import android.os.Build
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView

import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.JsPutModel
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_new_web.*

class NewWebViewActivity : BaseActivity() ,View.OnClickListener{
    override fun initData() {
        tv_title.text = intent.getStringExtra("title")
        webSetting(web_view)
    }

    private fun webSetting(web: WebView) {
        val webSettings = web.settings
        //如果访问的页面中有JavaScript，则webview必须设置支持JavaScript
        webSettings.javaScriptEnabled = true
        webSettings.builtInZoomControls = true
        webSettings.setSupportZoom(true) //支持缩放，默认为true
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

        // mixedContentMode exists only from API 21, so it is set only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode =
                WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        web_view.settings.apply {
            javaScriptEnabled = true
        }


        // Page scripts can then call Android.toCables(jsonString).
        web_view.addJavascriptInterface(JsInterface(this),"Android")
        // Adding "" to a null extra gives the string "null", so loadUrl never receives null.
        web_view.loadUrl(intent.getStringExtra("url") + "")
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_back -> {
                finish()
            }

        }
    }
    /**
     * js调用java方法,携带json数据
     */
    class JsInterface(val context: Context) {
        /**
         * On API 17 and later, only methods with this annotation can be called from JavaScript,
         * and the call runs on a WebView thread, not the main thread.
         */
        @JavascriptInterface
        fun toCables(model:String) {
            // Parses the JSON string sent by the page into a JsPutModel.
            val jsModel = Gson().fromJson(model, JsPutModel::class.java)
        }

    }

    override fun initLayout() = R.layout.activity_new_web
}
