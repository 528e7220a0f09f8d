// Stand-in for the Tencent map SDK (not served): the privacy consent call; there is no SDK to
// tell, so it does nothing.
package com.tencent.tencentmap.mapsdk.maps;

public final class TencentMapInitializer {
    private TencentMapInitializer() {
    }

    public static void setAgreePrivacy(boolean agree) {
    }
}
