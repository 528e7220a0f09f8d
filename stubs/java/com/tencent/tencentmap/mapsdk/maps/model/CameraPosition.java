// Stand-in for the Tencent map SDK (not served): where the map camera would look.
package com.tencent.tencentmap.mapsdk.maps.model;

public final class CameraPosition {
    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
    }
}
