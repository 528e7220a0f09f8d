// Stand-in for Alibaba Baichuan (not served): result of the trade SDK's initialisation.
package com.alibaba.baichuan.android.trade.callback;

public interface AlibcTradeInitCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
