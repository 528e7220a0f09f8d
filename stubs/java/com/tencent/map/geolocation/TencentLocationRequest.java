// Stand-in for the Tencent location SDK (not served): settings of a location request.
package com.tencent.map.geolocation;

public final class TencentLocationRequest {
    public static final int REQUEST_LEVEL_POI = 4;

    private long interval = 10000;
    private int requestLevel;

    private TencentLocationRequest() {
    }

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
        return this;
    }

    @Override
    public String toString() {
        return "TencentLocationRequest{interval=" + interval + ", requestLevel=" + requestLevel + "}";
    }
}
