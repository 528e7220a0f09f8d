// Stand-in for AAChartCore-Kotlin (not served): a chart's settings and series, set by chained
// calls.
package com.github.aachartmodel.aainfographics.aachartcreator;

/**
 * Holds only the settings the app sets; unlike AAChartCore, where the model drives a Highcharts
 * chart in a web view, nothing here draws the series or categories.
 */
public class AAChartModel {
    public AAChartType chartType;
    public String backgroundColor;
    public boolean dataLabelsEnabled;
    public AAChartSymbolType markerSymbol;
    public String yAxisTitle;
    public Number yAxisLineWidth;
    public Number markerRadius;
    public AAChartZoomType zoomType;
    public boolean gradientColorEnable;
    public AASeriesElement[] series;
    public String[] categories;

    public AAChartModel chartType(AAChartType chartType) {
        this.chartType = chartType;
        return this;
    }

    public AAChartModel backgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public AAChartModel dataLabelsEnabled(boolean enabled) {
        this.dataLabelsEnabled = enabled;
        return this;
    }

    public AAChartModel markerSymbol(AAChartSymbolType markerSymbol) {
        this.markerSymbol = markerSymbol;
        return this;
    }

    public AAChartModel yAxisTitle(String yAxisTitle) {
        this.yAxisTitle = yAxisTitle;
        return this;
    }

    public AAChartModel yAxisLineWidth(Number width) {
        this.yAxisLineWidth = width;
        return this;
    }

    public AAChartModel markerRadius(Number radius) {
        this.markerRadius = radius;
        return this;
    }

    public AAChartModel zoomType(AAChartZoomType zoomType) {
        this.zoomType = zoomType;
        return this;
    }

    public AAChartModel gradientColorEnable(boolean enable) {
        this.gradientColorEnable = enable;
        return this;
    }

    public AAChartModel series(AASeriesElement[] series) {
        this.series = series;
        return this;
    }

    public AAChartModel categories(String[] categories) {
        this.categories = categories;
        return this;
    }
}
