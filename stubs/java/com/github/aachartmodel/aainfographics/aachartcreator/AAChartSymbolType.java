// Stand-in for AAChartCore-Kotlin (not served): data point marker shapes the app names.
package com.github.aachartmodel.aainfographics.aachartcreator;

public enum AAChartSymbolType {
    Circle
}
