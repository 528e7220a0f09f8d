// Stand-in for AAChartCore-Kotlin (not served): zoom directions the app names.
package com.github.aachartmodel.aainfographics.aachartcreator;

public enum AAChartZoomType {
    X
}
