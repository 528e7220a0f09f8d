// Stand-in for the Tencent location SDK (not served): receiver of location results.
// Declared in Java so callers may override with nullable or non-null parameter types.
package com.tencent.map.geolocation;

public interface TencentLocationListener {
    void onLocationChanged(TencentLocation location, int error, String reason);

    void onStatusUpdate(String name, int status, String desc);
}
