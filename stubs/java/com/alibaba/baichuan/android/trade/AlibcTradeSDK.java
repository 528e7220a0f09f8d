// Stand-in for Alibaba Baichuan (not served): the trade SDK is not available, so initialising it
// reports a failure.
package com.alibaba.baichuan.android.trade;

import android.app.Application;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public final class AlibcTradeSDK {
    private AlibcTradeSDK() {
    }

    public static void asyncInit(Application application, AlibcTradeInitCallback callback) {
        if (callback != null) callback.onFailure(AlibcTrade.UNAVAILABLE_CODE, AlibcTrade.UNAVAILABLE_MESSAGE);
    }
}
