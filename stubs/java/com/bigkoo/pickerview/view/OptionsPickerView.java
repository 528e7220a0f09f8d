// Stand-in for Android-PickerView (not served): options picker showing up to three wheels of
// choices (each item's toString) and reporting the chosen indexes to OnOptionsSelectListener.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final OptionsPickerBuilder builder;
    private final List<List<? extends T>> columns = new ArrayList<>();
    private final List<NumberPicker> pickers = new ArrayList<>();
    private int[] selected = new int[3];

    public OptionsPickerView(OptionsPickerBuilder builder) {
        super(builder.context, builder.submitColor, builder.cancelColor, builder.outSideCancelable);
        this.builder = builder;
    }

    /** Independent (not linked) wheels; a null list means that wheel is not shown. */
    public void setNPicker(List<? extends T> options1, List<? extends T> options2, List<? extends T> options3) {
        columns.clear();
        pickers.clear();
        wheels.removeAllViews();
        dialog = null;
        List<List<? extends T>> given = new ArrayList<>();
        given.add(options1);
        given.add(options2);
        given.add(options3);
        for (List<? extends T> items : given) {
            if (items == null) break;
            columns.add(items);
            NumberPicker picker = addWheel(builder.textColorCenter, builder.contentTextSize);
            picker.setWrapSelectorWheel(false);
            if (!items.isEmpty()) {
                String[] labels = new String[items.size()];
                // Labels come from toString only, whereas Android-PickerView uses
                // getPickerViewText for items that implement its IPickerViewData.
                for (int i = 0; i < labels.length; i++) labels[i] = String.valueOf(items.get(i));
                picker.setMinValue(0);
                picker.setMaxValue(labels.length - 1);
                picker.setDisplayedValues(labels);
            }
            pickers.add(picker);
        }
        applySelection();
    }

    public void setSelectOptions(int option1) {
        selected = new int[]{option1, 0, 0};
        applySelection();
    }

    private void applySelection() {
        for (int i = 0; i < pickers.size(); i++) {
            int size = columns.get(i).size();
            if (size > 0) pickers.get(i).setValue(Math.max(0, Math.min(selected[i], size - 1)));
        }
    }

    @Override
    protected void onSubmit(View submitView) {
        // Nothing can be picked from an empty first wheel.
        if (columns.isEmpty() || columns.get(0).isEmpty() || builder.listener == null) return;
        int[] index = new int[3];
        for (int i = 0; i < pickers.size(); i++) {
            index[i] = columns.get(i).isEmpty() ? 0 : pickers.get(i).getValue();
        }
        builder.listener.onOptionsSelect(index[0], index[1], index[2], submitView);
    }
}
