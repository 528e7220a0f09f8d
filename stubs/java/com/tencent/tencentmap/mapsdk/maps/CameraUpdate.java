// Stand-in for the Tencent map SDK (not served): a camera move (the map has no camera to move).
package com.tencent.tencentmap.mapsdk.maps;

public final class CameraUpdate {
    CameraUpdate() {
    }
}
