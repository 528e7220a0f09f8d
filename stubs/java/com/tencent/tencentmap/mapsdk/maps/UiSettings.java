// Stand-in for the Tencent map SDK (not served): the map's UI settings (none are used).
package com.tencent.tencentmap.mapsdk.maps;

public class UiSettings {
}
