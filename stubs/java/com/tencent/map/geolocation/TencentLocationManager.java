// Stand-in for the Tencent location SDK (not served): there is no location service behind it,
// so every request is answered, on the caller's looper, with a failure and no location.
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public final class TencentLocationManager {
    /** Error code reported with every answer: no fix could be obtained. */
    private static final int ERROR_NO_FIX = 404;
    private static final String NO_FIX_REASON = "location service not available";

    private static TencentLocationManager instance;

    private int coordinateType = 1;
    private Handler mainHandler;

    private TencentLocationManager() {
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) instance = new TencentLocationManager();
        return instance;
    }

    public static void setUserAgreePrivacy(boolean agree) {
    }

    public int getCoordinateType() {
        return coordinateType;
    }

    public void setCoordinateType(int coordinateType) {
        this.coordinateType = coordinateType;
    }

    public int requestSingleFreshLocation(TencentLocationRequest request, TencentLocationListener listener,
            Looper looper) {
        answerNoFix(listener, handlerFor(looper));
        return 0;
    }

    public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener) {
        answerNoFix(listener, handlerFor(Looper.myLooper()));
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        if (mainHandler != null && listener != null) mainHandler.removeCallbacksAndMessages(listener);
    }

    private Handler handlerFor(Looper looper) {
        if (looper != null && looper != Looper.getMainLooper()) return new Handler(looper);
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        return mainHandler;
    }

    private void answerNoFix(TencentLocationListener listener, Handler handler) {
        if (listener == null) return;
        handler.postAtTime(() -> listener.onLocationChanged(null, ERROR_NO_FIX, NO_FIX_REASON),
                listener, SystemClock.uptimeMillis());
    }
}
