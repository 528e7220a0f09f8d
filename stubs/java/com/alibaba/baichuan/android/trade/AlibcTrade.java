// Stand-in for Alibaba Baichuan (not served): Taobao pages cannot be opened; every request
// answers the callback with a failure.
package com.alibaba.baichuan.android.trade;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.trade.biz.AlibcTradeCallback;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;

import java.util.Map;

public final class AlibcTrade {
    static final int UNAVAILABLE_CODE = -1;
    static final String UNAVAILABLE_MESSAGE = "淘宝服务不可用";

    private AlibcTrade() {
    }

    public static int openByUrl(Context context, String title, String url, WebView webView,
            WebViewClient webViewClient, WebChromeClient webChromeClient, AlibcShowParams showParams,
            AlibcTaokeParams taokeParams, Map<String, String> trackParams, AlibcTradeCallback callback) {
        // Ignores the url and WebView, which Baichuan would use to open the page.
        if (callback != null) callback.onFailure(UNAVAILABLE_CODE, UNAVAILABLE_MESSAGE);
        return UNAVAILABLE_CODE;
    }
}
