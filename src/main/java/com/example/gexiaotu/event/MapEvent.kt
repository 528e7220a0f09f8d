/*
 * Immutable value wrapping one Tencent map Marker, compared by value.
 */
package com.example.gexiaotu.event

import com.tencent.tencentmap.mapsdk.maps.model.Marker

data class MapEvent(
    val mPoiMarker: Marker
)
