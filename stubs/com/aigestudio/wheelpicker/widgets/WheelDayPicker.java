// Replacement for the wheel picker library's day wheel (not served by any registry): written from
// this project's calls. The days of a month of the current year, starting at today.
package com.aigestudio.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WheelDayPicker extends WheelPicker {

    private final Calendar calendar = Calendar.getInstance();

    public WheelDayPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        int today = calendar.get(Calendar.DAY_OF_MONTH);
        updateDays();
        setSelectedDay(today);
    }

    /** Fills the wheel with the month's days; the day shown is kept where the month has it. */
    public void setMonth(int month) {
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, month - 1);
        int position = getCurrentItemPosition();
        updateDays();
        setSelectedItemPosition(position);
    }

    private void updateDays() {
        List<Integer> days = new ArrayList<>();
        for (int i = 1; i <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
            days.add(i);
        }
        setData(days);
    }

    public int getSelectedDay() {
        return (Integer) getData().get(getCurrentItemPosition());
    }

    public void setSelectedDay(int day) {
        setSelectedItemPosition(day - 1);
    }

    public int getCurrentDay() {
        return (Integer) getData().get(getCurrentItemPosition());
    }
}
