// Stand-in for AAChartCore-Kotlin (not served): one data series of a chart, set by chained calls.
// Declared in Java so data() takes an Array<Double>, Array<Int> or Array<Any> alike.
package com.github.aachartmodel.aainfographics.aachartcreator;

public class AASeriesElement {
    public String name;
    public String color;
    public Object fillColor;
    public Object[] data;

    public AASeriesElement name(String name) {
        this.name = name;
        return this;
    }

    public AASeriesElement color(String color) {
        this.color = color;
        return this;
    }

    public AASeriesElement fillColor(Object fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public AASeriesElement data(Object[] data) {
        this.data = data;
        return this;
    }
}
