// Stand-in for JPush (not served): turning push on or off does nothing but answer the callback.
package cn.jpush.android.ups;

import android.content.Context;

public final class JPushUPSManager {
    private JPushUPSManager() {
    }

    public static void turnOnPush(Context context, UPSTurnCallBack callback) {
        if (callback != null) callback.onResult(new TokenResult());
    }

    public static void turnOffPush(Context context, UPSTurnCallBack callback) {
        if (callback != null) callback.onResult(new TokenResult());
    }
}
