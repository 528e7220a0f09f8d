/*
 * Immutable value wrapping one TencentLocation, compared by value.
 */
package com.example.gexiaotu.event

import com.tencent.map.geolocation.TencentLocation

data class UpdateLocationEvent(
    val location: TencentLocation
)
