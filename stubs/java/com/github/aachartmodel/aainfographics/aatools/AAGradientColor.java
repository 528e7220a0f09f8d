// Stand-in for AAChartCore-Kotlin (not served): describes a two-colour linear gradient fill.
package com.github.aachartmodel.aainfographics.aatools;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AAGradientColor {
    private AAGradientColor() {
    }

    /**
     * AAChartCore returns Highcharts linearGradient/stops entries; this stores the raw arguments.
     */
    public static Map<String, Object> linearGradient(AALinearGradientDirection direction, String startColor,
            String endColor) {
        Map<String, Object> gradient = new LinkedHashMap<>();
        gradient.put("direction", direction);
        gradient.put("startColor", startColor);
        gradient.put("endColor", endColor);
        return gradient;
    }
}
