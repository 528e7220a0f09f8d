// Stand-in for the Tencent location SDK (not served): one location fix, as the app reads it.
package com.tencent.map.geolocation;

import java.util.List;

public interface TencentLocation {
    int ERROR_OK = 0;

    double getLatitude();

    double getLongitude();

    float getAccuracy();

    String getProvider();

    String getAddress();

    String getCity();

    String getCityCode();

    List<TencentPoi> getPoiList();
}
