// Stand-in for Android-PickerView (not served): date/time picker with one wheel per shown field
// (year, month, day, hour, minute, second), starting at now and reporting the picked Date to
// OnTimeSelectListener.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] UNITS = {"年", "月", "日", "时", "分", "秒"};

    private final TimePickerBuilder builder;
    private final Calendar calendar = Calendar.getInstance();
    private final NumberPicker[] pickers = new NumberPicker[6];

    /**
     * The builder's isDialog flag is never read, so the picker always opens as BasePickerView's
     * bottom Dialog; Android-PickerView uses a dialog only when isDialog is true.
     */
    public TimePickerView(TimePickerBuilder builder) {
        super(builder.context, builder.submitColor, builder.cancelColor, true);
        this.builder = builder;
        for (int i = 0; i < 6; i++) {
            boolean shown = builder.type == null || (i < builder.type.length && builder.type[i]);
            if (!shown) continue;
            NumberPicker picker = addWheel(0xFF2A2A2A, 18);
            final int unit = i;
            picker.setFormatter(value -> (value < 10 && unit > 0 ? "0" + value : String.valueOf(value)) + UNITS[unit]);
            pickers[i] = picker;
        }
        range(0, 1900, 2100, calendar.get(Calendar.YEAR));
        range(1, 1, 12, calendar.get(Calendar.MONTH) + 1);
        range(2, 1, 31, calendar.get(Calendar.DAY_OF_MONTH));
        range(3, 0, 23, calendar.get(Calendar.HOUR_OF_DAY));
        range(4, 0, 59, calendar.get(Calendar.MINUTE));
        range(5, 0, 59, calendar.get(Calendar.SECOND));
        updateDays();
        NumberPicker.OnValueChangeListener dayFix = (p, oldValue, newValue) -> updateDays();
        if (pickers[0] != null) pickers[0].setOnValueChangedListener(dayFix);
        if (pickers[1] != null) pickers[1].setOnValueChangedListener(dayFix);
    }

    private void range(int i, int min, int max, int value) {
        if (pickers[i] == null) return;
        pickers[i].setMinValue(min);
        pickers[i].setMaxValue(max);
        pickers[i].setValue(value);
    }

    private void updateDays() {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(value(0), value(1) - 1, 1);
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        int day = pickers[2] != null ? pickers[2].getValue() : calendar.get(Calendar.DAY_OF_MONTH);
        range(2, 1, days, Math.max(1, Math.min(day, days)));
    }

    /** The wheel's value, or the starting time's field when that wheel is hidden. */
    private int value(int i) {
        if (pickers[i] != null) return pickers[i].getValue();
        return i == 1 ? calendar.get(FIELDS[i]) + 1 : calendar.get(FIELDS[i]);
    }

    @Override
    protected void onSubmit(View submitView) {
        if (builder.listener == null) return;
        Calendar picked = Calendar.getInstance();
        picked.clear();
        picked.set(value(0), value(1) - 1, Math.min(value(2), 28), value(3), value(4), value(5));
        picked.set(Calendar.DAY_OF_MONTH, Math.min(value(2), picked.getActualMaximum(Calendar.DAY_OF_MONTH)));
        builder.listener.onTimeSelect(picked.getTime(), submitView);
    }
}
