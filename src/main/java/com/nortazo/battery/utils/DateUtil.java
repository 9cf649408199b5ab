/*
 * Wraps the pickerview time picker: it opens at the current time, does not wrap around and can be
 * cancelled. The chosen Date reaches the caller already formatted as text.
 */
package com.nortazo.battery.utils;

import android.content.Context;

import com.bigkoo.pickerview.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public interface TimerPickerCallBack {
        void onTimeSelect(String date);
    }

    /**
     * 弹出时间选择器，选中的时间按 format 格式回调
     */
    public static void alertTimerPicker(Context context, TimePickerView.Type type, final String format, final TimerPickerCallBack callBack) {
        TimePickerView pvTime = new TimePickerView(context, type);
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Formatted with the caller's pattern in the China locale, so yyyy-MM-dd turns a
                // chosen day into text like 2023-09-01. A bad pattern throws only here, when a
                // time is chosen.
                SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
                callBack.onTimeSelect(sdf.format(date));
            }
        });
        pvTime.show();
    }
}
