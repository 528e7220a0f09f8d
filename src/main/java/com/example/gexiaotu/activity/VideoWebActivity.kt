/*
 * Shows an HTML fragment passed in the intent inside a WebView, wrapped in a page whose styles fit
 * videos and images to the screen width. initData sets the title and back button, applies the
 * WebView settings, attaches both clients and then loads the wrapped HTML. The chrome client moves
 * a video's full-screen view into the full_video container, hiding the normal layout and switching
 * to landscape, and undoes this on hide. customView carries that view from the show callback to
 * the hide callback. The page client shows the progress bar while a page loads.
 */
package com.example.gexiaotu.activity

import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.myUtils.Constant

class VideoWebActivity : BaseActivity() {

    /**
     * The view handed over by onShowCustomView; onHideCustomView returns early while it is still
     * null.
     */
    private var customView: View? = null

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text=intent.getStringExtra("title")
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // Settings are applied before the clients are attached and before the load, so the first
        // page already uses them.
        setWebView()
        findViewById<WebView>(R.id.webView).webChromeClient = MyWebChromeClient()
        findViewById<WebView>(R.id.webView).webViewClient = MyWebViewClient()
        // The "url" extra is used as the page body, not fetched as an address; the !! throws if
        // the extra is absent.
        val uselessTagContent = intent.getStringExtra("url")!!
        val htmlData = getHtmlData(uselessTagContent)
        // Constant.imageUrl is the base URL, so relative paths in the fragment resolve against it;
        // no history URL is given.
        findViewById<WebView>(R.id.webView).loadDataWithBaseURL(Constant.imageUrl, htmlData, "text/html", "utf-8", null)

    }

    override fun onDestroy() {
        super.onDestroy()
        if (findViewById<WebView>(R.id.webView) !=null){
            findViewById<WebView>(R.id.webView)?.destroy()
        }

    }

    /**
     * 把内容放进带视口和样式设置的html页面的body标签中
     */
    private fun getHtmlData(bodyHTML: String):String {
        // For a body of "<p>hi</p>" the result is the fixed head followed by
        // <body><p>hi</p></body>; the body is inserted without escaping, the viewport turns off
        // user scaling, and the CSS makes videos full width and caps images at 100%.
        return "<html><head><meta name=\"viewport\" " +
                "content=\"width=device-width, initial-scale=1.0, user-scalable=no\">" +
                " <style>video{width:100%; height:auto;} " +
                "img{max-width: 100%; width:auto; height:auto;}body{background:#FFFFFF}</style></head><body>$bodyHTML</body></html>"

    }

    /**
     * 设置webView属性
     */
    private fun setWebView() {
        val webSettings = findViewById<WebView>(R.id.webView).settings
        webSettings.javaScriptEnabled = true
        //设置使用支持缩放
        webSettings.builtInZoomControls = true
        webSettings.setSupportZoom(true)
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        // SINGLE_COLUMN fits content into one column of the view's width.
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSettings.javaScriptCanOpenWindowsAutomatically=true
        // LOAD_NO_CACHE makes each load go to the network instead of the cache.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        //设置是否允许访问文件数据
        webSettings.allowFileAccess = true
        webSettings.domStorageEnabled = true
        webSettings.useWideViewPort = true
    }
    override fun initLayout(): Int {
        return R.layout.activity_video
    }

    inner class MyWebChromeClient : WebChromeClient() {
        override fun onHideCustomView() {
            if (customView == null) {
                return
            }
            findViewById<FrameLayout>(R.id.full_video).removeView(customView)
            findViewById<FrameLayout>(R.id.full_video).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_layout_background).visibility = View.VISIBLE
            // The activity returns to portrait whatever orientation it had before full screen.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }

        override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
            customView = view
            // The container is made visible and the normal layout hidden before the view is added,
            // then brought to front so it covers everything else.
            findViewById<FrameLayout>(R.id.full_video).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_layout_background).visibility = View.GONE
            findViewById<FrameLayout>(R.id.full_video).addView(customView)
            findViewById<FrameLayout>(R.id.full_video).bringToFront()
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    /**
     * 作为自己webView的 webViewClient
     */
    inner class MyWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
        }

    }
}
