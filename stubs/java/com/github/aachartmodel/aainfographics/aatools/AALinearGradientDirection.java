// Stand-in for AAChartCore-Kotlin (not served): gradient directions the app names.
package com.github.aachartmodel.aainfographics.aatools;

public enum AALinearGradientDirection {
    ToTop
}
