package com.example.gexiaotu.myUtils

/**
 * Text for values of the location SDK.
 */
object DemoUtils {

    /**
     * Name of a location coordinate type: 0 is WGS84 (GPS), 1 is GCJ-02 (the Chinese map datum);
     * any other value is shown as its number.
     */
    fun toString(coordinateType: Int): String {
        return when (coordinateType) {
            0 -> "WGS84"
            1 -> "GCJ-02"
            else -> "未知($coordinateType)"
        }
    }
}
