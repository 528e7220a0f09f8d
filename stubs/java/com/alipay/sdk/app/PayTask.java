// Stand-in for the Alipay SDK (not served): no payment is ever made; every payment answers as
// cancelled by the user (resultStatus "6001").
package com.alipay.sdk.app;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** Takes any Context: one caller passes the Context? of an OkClient callback. */
    public PayTask(Context context) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}
