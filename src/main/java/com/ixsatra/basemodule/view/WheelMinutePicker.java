package com.ixsatra.basemodule.view;

import android.content.Context;
import android.util.AttributeSet;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Wheel of minutes 0 to 59. Position p always holds value p.
 */
public class WheelMinutePicker extends WheelPicker {

    private int selectedMinute;

    public WheelMinutePicker(Context context) {
        this(context, null);
    }

    public WheelMinutePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        List<Integer> ins = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            ins.add(i);
        }
        super.setData(ins);
        // Starts from the device's current minute, 0 to 59.
        selectedMinute = Calendar.getInstance().get(Calendar.MINUTE);
        scrollToSelectedMinute();
    }

    private void scrollToSelectedMinute() {
        // Minute m scrolls to position m, which shows m. Setting 14 shows 14.
        setSelectedItemPosition(selectedMinute);
    }

    @Override
    public void setData(List data) {
        throw new UnsupportedOperationException("You can not invoke setData in WheelMinutePicker");
    }

    public int getSelectedMinute() {
        return selectedMinute;
    }

    public void setSelectedMinute(int minute) {
        this.selectedMinute = minute;
        scrollToSelectedMinute();
    }

    public int getCurrentMinute() {
        // Reads the value under the current position, from 0 to 59.
        return Integer.valueOf(String.valueOf(getData().get(getCurrentItemPosition())));
    }
}
