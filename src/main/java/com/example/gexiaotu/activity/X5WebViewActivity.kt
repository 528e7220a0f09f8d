/*
 * Shows the page named by the intent's "url" extra in a Tencent X5 WebView, titled by the "title"
 * extra, and watches each finished load for a payment success page. When such a page is reached,
 * it shows a toast, posts an OrderEvent on EventBus and closes itself. While the screen lives, it
 * is registered with EventBus, and each CablesUserEvent reloads the current page. Page JavaScript
 * can reach JsInterface under the name "Android".
 */
package com.example.gexiaotu.activity

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.TextView
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.CablesUserEvent
import com.example.gexiaotu.event.OrderEvent
import com.example.gexiaotu.model.JsPutModel
import com.example.gexiaotu.myUtils.ToastUtil
import com.google.gson.Gson
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import kotlinx.android.synthetic.main.activity_x5.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class X5WebViewActivity : BaseActivity(), View.OnClickListener {

    @SuppressLint("SetJavaScriptEnabled")
    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")

        forum_context.setWebChromeClient(object :WebChromeClient(){

            override fun onProgressChanged(p0: WebView?, p1: Int) {
                super.onProgressChanged(p0, p1)
                // Only a finished load (progress 100) is tested, so earlier progress callbacks for
                // the same page are ignored.
                if(p1==100){
                    val url = p0!!.url
                    if(isPaySuccessPage(url)){
                        ToastUtil.showShort(getContext(), "购买成功")
                        EventBus.getDefault().post(OrderEvent())
                        finish()
                    }
                }

            }
        })
        // The X5 extension settings can be null, so the cutout setting is applied only when
        // present, and any exception is printed so the rest of the page setup still runs.
        if (forum_context.settingsExtension != null) {
            try {
                forum_context.settingsExtension.setDisplayCutoutEnable(true);//设置刘海屏特殊攻略
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        //打开图片加载，不设置可能导致不显示图片
        forum_context.settings.loadsImagesAutomatically = true
        forum_context.settings.blockNetworkImage = false
        //表示支持js
        forum_context.settings.javaScriptEnabled = true
        // The interface is added before loadUrl so the page loaded next can call it as
        // Android.toCables(...).
        forum_context.addJavascriptInterface(JsInterface(getContext()!!), "Android")
        forum_context.loadUrl(intent.getStringExtra("url"))

    }

    /**
     * All three parts must match the fixed scheme, host and path, ignoring case; the query and
     * fragment are not checked, so the success path with any query string still counts. A null or
     * empty URL returns false.
     */
    private fun isPaySuccessPage(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        val uri = Uri.parse(url)
        return "https".equals(uri.scheme, ignoreCase = true) &&
                "buspay.katopay.com".equals(uri.host, ignoreCase = true) &&
                "/Alipay/Success.aspx".equals(uri.path, ignoreCase = true)
    }

    /**
     * This runs on the main thread because reload touches the WebView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CablesUserEvent) {
        forum_context.reload()
    }

    override fun initLayout(): Int {
        return R.layout.activity_x5
    }

    /**
     * onStart runs again each time the screen comes back to the foreground; the isRegistered check
     * stops a second register call, which EventBus would reject with an exception.
     */
    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }
    override fun onDestroy() {
        // Every X5 WebView cache is cleared each time this screen is destroyed.
        QbSdk.clearAllWebViewCache(this,true)
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tv_back->
                finish()

        }
    }
    class JsInterface constructor(  context: Context) {
        val context: Context

        init {
            this.context = context
        }

        @JavascriptInterface
        fun toCables(model: String) {
            var data = Gson().fromJson(model, JsPutModel::class.java);
        }
    }

}
