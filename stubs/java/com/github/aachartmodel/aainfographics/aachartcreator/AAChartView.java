// Stand-in for AAChartCore-Kotlin (not served): a plain View that takes the chart model; there
// is no chart renderer behind it, so only the background colour of the model is shown.
package com.github.aachartmodel.aainfographics.aachartcreator;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AAChartView extends View {
    private AAChartModel chartModel;

    public AAChartView(Context context) {
        super(context);
    }

    public AAChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AAChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void aa_drawChartWithChartModel(AAChartModel chartModel) {
        this.chartModel = chartModel;
        if (chartModel != null && chartModel.backgroundColor != null) {
            try {
                setBackgroundColor(Color.parseColor(chartModel.backgroundColor));
            } catch (IllegalArgumentException ignored) {
                // Not a colour Android can parse: the background stays as it was.
            }
        }
    }
}
