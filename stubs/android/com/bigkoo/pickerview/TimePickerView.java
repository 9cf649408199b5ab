// Stand-in for TimePickerView of Android-PickerView (com.bigkoo.pickerview), which no registry here
// serves: a dialog of number wheels (year, month, day, and hour and minute for Type.ALL), built in
// code; the confirm button reports the chosen java.util.Date.
package com.bigkoo.pickerview;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends BasePickerView {

    /**
     * Only two of the library's layouts are offered here. Android-PickerView's Type also has
     * others, such as YEAR_MONTH and HOURS_MINS.
     */
    public enum Type {
        ALL, YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final NumberPicker year;
    private final NumberPicker month;
    private final NumberPicker day;
    private final NumberPicker hour;
    private final NumberPicker minute;
    private OnTimeSelectListener listener;

    public TimePickerView(Context context, Type type) {
        super(context);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        year = wheel(row, 1900, 2100, "年");
        month = wheel(row, 1, 12, "月");
        day = wheel(row, 1, 31, "日");
        hour = type == Type.ALL ? wheel(row, 0, 23, "时") : null;
        minute = type == Type.ALL ? wheel(row, 0, 59, "分") : null;
        root.addView(row);
        NumberPicker.OnValueChangeListener days = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        year.setOnValueChangedListener(days);
        month.setOnValueChangedListener(days);
        dialog.setContentView(root);
        setTime(null);
    }

    @Override
    void onConfirm() {
        if (listener != null) {
            listener.onTimeSelect(getTime());
        }
    }

    private NumberPicker wheel(LinearLayout row, int min, int max, String unit) {
        NumberPicker picker = new NumberPicker(row.getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // 24sp numbers (where the system lets them be set), and the wheels share the row's width by
        // their number of digits: all five fit a 360dp screen's dialog.
        if (Build.VERSION.SDK_INT >= 29) picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, row.getResources().getDisplayMetrics()));
        row.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, String.valueOf(max).length()));
        TextView label = new TextView(row.getContext());
        label.setText(unit);
        row.addView(label);
        return picker;
    }

    /** The month's last day bounds the day wheel. */
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year.getValue(), month.getValue() - 1, 1);
        day.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private Date getTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year.getValue(), month.getValue() - 1, day.getValue(),
                hour == null ? 0 : hour.getValue(), minute == null ? 0 : minute.getValue(), 0);
        return calendar.getTime();
    }

    /** Shows the given time, or now for null. */
    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        year.setValue(calendar.get(Calendar.YEAR));
        month.setValue(calendar.get(Calendar.MONTH) + 1);
        updateDays();
        day.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        if (hour != null) {
            hour.setValue(calendar.get(Calendar.HOUR_OF_DAY));
            minute.setValue(calendar.get(Calendar.MINUTE));
        }
    }

    public void setCyclic(boolean cyclic) {
        for (NumberPicker picker : new NumberPicker[]{year, month, day, hour, minute}) {
            if (picker != null) {
                picker.setWrapSelectorWheel(cyclic);
            }
        }
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }
}
