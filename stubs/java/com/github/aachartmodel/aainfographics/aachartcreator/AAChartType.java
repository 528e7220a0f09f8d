// Stand-in for AAChartCore-Kotlin (not served): chart kinds the app names.
package com.github.aachartmodel.aainfographics.aachartcreator;

public enum AAChartType {
    Areaspline
}
