/*
 * Wheel of hours 0 to 23 in which position p holds value p, starting on the device's current hour.
 * setSelectedHour stores a value and scrolls to it, while getCurrentHour reads the item under the
 * wheel's current position, so a user scroll can leave the two different.
 */
package com.ixsatra.basemodule.view;

import android.content.Context;
import android.util.AttributeSet;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WheelHourPicker extends WheelPicker {

    private int selectedHour;

    public WheelHourPicker(Context context) {
        this(context, null);
    }

    public WheelHourPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        List<Integer> ins = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            ins.add(i);
        }
        // Goes through super because this class's own setData always throws.
        super.setData(ins);
        // HOUR_OF_DAY gives 0 to 23, so it is always a valid position here.
        selectedHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        scrollToSelectedHour();
    }

    @Override
    public void setData(List data) {
        throw new UnsupportedOperationException("You can not invoke setData in WheelHourPicker");
    }

    private void scrollToSelectedHour() {
        // Scrolls to position selectedHour, which holds that hour. Setting 6 shows value 6.
        setSelectedItemPosition(selectedHour);
    }

    public int getSelectedHour() {
        return selectedHour;
    }

    public void setSelectedHour(int hour) {
        this.selectedHour = hour;
        scrollToSelectedHour();
    }

    public int getCurrentHour() {
        // Turns the stored item back into an int through its string form; position 5 yields 5.
        return Integer.valueOf(String.valueOf(getData().get(getCurrentItemPosition())));
    }
}
