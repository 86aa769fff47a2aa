package com.ixsatra.basemodule.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.aigestudio.wheelpicker.widgets.WheelDayPicker;
import com.aigestudio.wheelpicker.widgets.WheelMonthPicker;
import com.ixsatra.basemodule.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日期和时间选择器
 */
public class WheelDateTimePicker extends LinearLayout implements WheelPicker.OnItemSelectedListener {
    /**
     * Interface for listening wheel date picker.
     */
    public interface OnDateSelectedListener {

        /**
         * @param picker        WheelDateTimePicker.
         * @param date          The selected date and time.
         */
        void onDateSelected(WheelDateTimePicker picker, Date date);
    }

    /**
     * Month and day columns come from the wheel library; hour and minute use this package's own
     * wheels.
     */
    private WheelMonthPicker monthPicker;
    private TextView monthTextView;

    private WheelDayPicker dayPicker;
    private TextView dayTextView;

    private WheelHourPicker hourPicker;
    private TextView hourTextView;

    private WheelMinutePicker minutePicker;
    private TextView minuteTextView;

    /**
     * Shared by every instance. SimpleDateFormat is not synchronized, so parse only from the UI
     * thread. The pattern has no year, so parsed dates fall in 1970. Parsing is lenient by
     * default, so out-of-range fields roll over; for example, minute 60 becomes the next hour.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

    private OnDateSelectedListener onDateSelectedListener;

    /**
     * Snapshot taken in the constructor and refreshed on every selection. getCurrentDateTime and
     * getCurrentTime read these fields, not the wheels.
     */
    private int month, day, hour, minute;

    public WheelDateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation must come before the findViewById calls. The layout must hold these ids with
        // matching view types, or the casts and listener calls below fail.
        LayoutInflater.from(context).inflate(R.layout.view_wheel_date_time_picker, this);

        monthPicker = (WheelMonthPicker) findViewById(R.id.wheel_date_time_picker_month);
        dayPicker = (WheelDayPicker) findViewById(R.id.wheel_date_time_picker_day);
        hourPicker = (WheelHourPicker) findViewById(R.id.wheel_date_time_picker_hour);
        minutePicker = (WheelMinutePicker) findViewById(R.id.wheel_date_time_picker_minute);

        // All four wheels report to the single onItemSelected, which tells them apart by view id.
        // Setting another listener on a wheel would cut it out of the date updates.
        monthPicker.setOnItemSelectedListener(this);
        dayPicker.setOnItemSelectedListener(this);
        hourPicker.setOnItemSelectedListener(this);
        minutePicker.setOnItemSelectedListener(this);

        // Sizes the month and day columns for two-digit text.
        monthPicker.setMaximumWidthText("00");
        dayPicker.setMaximumWidthText("00");

        monthTextView = (TextView) findViewById(R.id.wheel_date_time_picker_month_tv);
        dayTextView = (TextView) findViewById(R.id.wheel_date_time_picker_day_tv);
        hourTextView = (TextView) findViewById(R.id.wheel_date_time_picker_hour_tv);
        minuteTextView = (TextView) findViewById(R.id.wheel_date_time_picker_minute_tv);

        // Initial values come from the wheels' current positions, before any user selection.
        month = monthPicker.getCurrentMonth();
        day = dayPicker.getCurrentDay();
        hour = hourPicker.getCurrentHour();
        minute = minutePicker.getCurrentMinute();
    }

    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        // The month is passed to the day wheel before the day is read back below.
        if (picker.getId() == R.id.wheel_date_time_picker_month) {
            month = (int) data;
            dayPicker.setMonth(month);
        }
        if (picker.getId() == R.id.wheel_date_time_picker_hour) {
            // Picking 7 stores 7 and scrolls to position 7, which shows 7.
            hourPicker.setSelectedHour((int) data);
        }
        // The minute wheel holds 0 to 59 at positions 0 to 59. Picking 15 stores 15 and scrolls
        // to position 15, which shows 15.
        if (picker.getId() == R.id.wheel_date_time_picker_minute) {
            minutePicker.setSelectedMinute((int) data);
        }
        // Day, hour and minute are re-read after every selection, whichever wheel fired, because a
        // month change can move the day wheel.
        day = dayPicker.getCurrentDay();
        hour = hourPicker.getCurrentHour();
        minute = minutePicker.getCurrentMinute();
        // Built without zero padding, e.g. "3-5 7:9". The numeric fields are followed by
        // non-digits, so the pattern still parses it, giving 5 March at 07:09.
        String dateTime = month + "-" + day + " " + hour + ":" + minute;
        if (onDateSelectedListener != null) {
            try {
                // On ParseException the trace is printed and the listener is not called for that
                // selection.
                onDateSelectedListener.onDateSelected(this, dateFormat.parse(dateTime));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set debug mode or not.
     *
     * @param debug true if debug, false otherwise.
     */
    public void setDebug(boolean debug) {
        monthPicker.setDebug(debug);
        dayPicker.setDebug(debug);
        hourPicker.setDebug(debug);
        minutePicker.setDebug(debug);
    }

    /**
     * Returns day of currently selected.
     *
     * @return Day of currently selected.
     */
    public int getSelectedDay() {
        return dayPicker.getSelectedDay();
    }

    /**
     * Set the day of date picker.
     *
     * @param day Day you want to set.
     */
    public void setSelectedDay(int day) {
        dayPicker.setSelectedDay(day);
    }

    public int getCurrentDay() {
        return 0;
    }

    public int getYear() {
        return 0;
    }

    public void setYear(int year) {

    }


    public int getMonth() {
        return 0;
    }

    /**
     * Set the month of date picker.
     *
     * @param month Month you want to set.
     */
    public void setMonth(int month) {
        monthPicker.setSelectedMonth(month);
    }

    public int getSelectedHour() {
        return hourPicker.getSelectedHour();
    }

    public void setSelectedHour(int hour) {
        // setSelectedHour(6) scrolls to position 6, which shows 6.
        hourPicker.setSelectedHour(hour);
    }

    public int getCurrentHour() {
        return 0;
    }

    public int getSelectedMinute() {
        return minutePicker.getSelectedMinute();
    }

    public void setSelectedMinute(int minute) {
        // setSelectedMinute(14) scrolls to position 14, which shows 14.
        minutePicker.setSelectedMinute(minute);
    }

    public int getCurrentMinute() {
        return 0;
    }

    public int getSelectedMonth() {
        return monthPicker.getSelectedMonth();
    }

    public void setSelectedMonth(int month) {
        monthPicker.setSelectedMonth(month);
    }

    public int getCurrentMonth() {
        return 0;
    }


    /**
     * Returns the visible item count shared by all sub-wheelpickers.
     *
     * @return Visible item count.
     * @throws ArithmeticException if visible item count is not equal among sub-wheelpickers.
     */
    public int getVisibleItemCount() {
        // This and the other paired getters return a value only when all four wheels agree, and
        // throw otherwise. The paired setters write the same value to every wheel, which keeps
        // them equal.
        if (monthPicker.getVisibleItemCount() == dayPicker.getVisibleItemCount()
                && dayPicker.getVisibleItemCount() == hourPicker.getVisibleItemCount()
                && hourPicker.getVisibleItemCount() == minutePicker.getVisibleItemCount()) {
            return monthPicker.getVisibleItemCount();
        } else {
            throw new ArithmeticException("Can not get visible item count correctly from" +
                    "WheelDatePicker!");
        }
    }

    public void setVisibleItemCount(int count) {
        monthPicker.setVisibleItemCount(count);
        dayPicker.setVisibleItemCount(count);
        hourPicker.setVisibleItemCount(count);
        minutePicker.setVisibleItemCount(count);
    }

    public void setCyclic(boolean isCyclic) {
        monthPicker.setCyclic(isCyclic);
        dayPicker.setCyclic(isCyclic);
        hourPicker.setCyclic(isCyclic);
        minutePicker.setCyclic(isCyclic);
    }

    /**
     * WheelDateTimePicker do not support setting {@link WheelPicker.OnItemSelectedListener}.
     *
     * @param onItemSelectedListener The {@link WheelPicker.OnItemSelectedListener} to set.
     * @throws UnsupportedOperationException Call this method will throw.
     */
    public void setOnItemSelectedListener(WheelPicker.OnItemSelectedListener onItemSelectedListener) {
        // The wheels' own listeners are wired to this view in the constructor. Outside code gets
        // selections through setOnDateSelectedListener.
        throw new UnsupportedOperationException("You can not set OnItemSelectedListener for" +
                "WheelDateTimePicker");
    }

    /**
     * WheelDateTimePicker do not support getting position of selected item.
     *
     * @return Position of selected item.
     * @throws UnsupportedOperationException Call this method will throw.
     */
    public int getSelectedItemPosition() {
        throw new UnsupportedOperationException("You can not get position of selected item from" +
                "WheelDateTimePicker");
    }

    /**
     * WheelDateTimePicker do not support setting position of selected item.
     *
     * @throws UnsupportedOperationException Call this method will throw.
     */
    public void setSelectedItemPosition(int position) {
        throw new UnsupportedOperationException("You can not set position of selected item for" +
                "WheelDateTimePicker");
    }

    /**
     * WheelDateTimePicker do not support getting position of current item.
     *
     * @return Call this method will throw.
     * @throws UnsupportedOperationException Call this method will throw.
     */
    public int getCurrentItemPosition() {
        throw new UnsupportedOperationException("You can not get position of current item from" +
                "WheelDateTimePicker");
    }

    /**
     * WheelDateTimePicker do not support getting data source.
     *
     * @throws UnsupportedOperationException Call this method will throw.
     */
    public List getData() {
        throw new UnsupportedOperationException("You can not get data source from " +
                "WheelDateTimePicker");
    }

    /**
     * WheelDateTimePicker do not support setting data source.
     *
     * @throws UnsupportedOperationException Call this method will throw.
     */
    public void setData(List data) {
        throw new UnsupportedOperationException("You don't need to set data source for" +
                "WheelDateTimePicker");
    }

    /**
     * WheelDateTimePicker do not support setting item width only the same width or not.
     *
     * @throws UnsupportedOperationException Call this method will throw.
     */
    @Deprecated
    public void setSameWidth(boolean hasSameWidth) {
        throw new UnsupportedOperationException("You don't need to set same width for" +
                "WheelDateTimePicker");
    }

    /**
     * WheelDateTimePicker do not support setting {@link WheelPicker.OnWheelChangeListener}.
     *
     * @throws UnsupportedOperationException Call this method will throw.
     */
    @Deprecated
    public void setOnWheelChangeListener(WheelPicker.OnWheelChangeListener onWheelChangeListener) {
        throw new UnsupportedOperationException("WheelDateTimePicker unsupport" +
                " setOnWheelChangeListener");
    }

    /**
     * WheelDateTimePicker do not support getting maximum width text.
     *
     * @throws UnsupportedOperationException Call this method will throw.
     */
    @Deprecated
    public String getMaximumWidthText() {
        throw new UnsupportedOperationException("You can not get maximum width text from" +
                "WheelDateTimePicker");
    }

    /**
     * WheelDateTimePicker do not support setting maximum width text.
     *
     * @throws UnsupportedOperationException Call this method will throw.
     */
    @Deprecated
    public void setMaximumWidthText(String text) {
        throw new UnsupportedOperationException("You don't need to set maximum width text for" +
                "WheelDateTimePicker");
    }

    /**
     * WheelDateTimePicker do not support getting position of maximum width text.
     *
     * @throws UnsupportedOperationException Call this method will throw.
     */
    @Deprecated
    public int getMaximumWidthTextPosition() {
        throw new UnsupportedOperationException("You can not get maximum width text position" +
                "from WheelDateTimePicker");
    }

    /**
     * WheelDateTimePicker do not support setting position of maximum width text.
     *
     * @throws UnsupportedOperationException Call this method will throw.
     */
    @Deprecated
    public void setMaximumWidthTextPosition(int position) {
        throw new UnsupportedOperationException("You don't need to set maximum width text" +
                "position for WheelDateTimePicker");
    }

    /**
     * Returns color of selected item text.
     *
     * @return Color integer of selected item text in wheelpicker.
     */
    public int getSelectedItemTextColor() {
        if (monthPicker.getSelectedItemTextColor() == dayPicker.getSelectedItemTextColor()
                && dayPicker.getSelectedItemTextColor() == hourPicker.getSelectedItemTextColor()
                && hourPicker.getSelectedItemTextColor() == minutePicker.getSelectedItemTextColor()) {
            return monthPicker.getSelectedItemTextColor();
        } else {
            throw new RuntimeException("Can not get color of selected item text correctly from" +
                    "WheelDateTimePicker!");
        }
    }

    /**
     * Set color of selected item in wheel picker.
     *
     * @param color Color integer for selected item.
     */
    public void setSelectedItemTextColor(int color) {
        monthPicker.setSelectedItemTextColor(color);
        dayPicker.setSelectedItemTextColor(color);
        hourPicker.setSelectedItemTextColor(color);
        minutePicker.setSelectedItemTextColor(color);
    }

    /**
     * Returns color of item text.
     *
     * @return Color integer of item text in wheelpicker.
     */
    public int getItemTextColor() {
        if (monthPicker.getItemTextColor() == dayPicker.getItemTextColor()
                && dayPicker.getItemTextColor() == hourPicker.getItemTextColor()
                && hourPicker.getItemTextColor() == minutePicker.getItemTextColor()) {
            return monthPicker.getItemTextColor();
        } else {
            throw new RuntimeException("Can not get color of item text correctly from" +
                    "WheelDateTimePicker!");
        }
    }

    /**
     * Set color of item in wheel picker.
     *
     * @param color Color integer for item.
     */
    public void setItemTextColor(int color) {
        monthPicker.setItemTextColor(color);
        dayPicker.setItemTextColor(color);
        hourPicker.setItemTextColor(color);
        minutePicker.setItemTextColor(color);
    }

    /**
     * Returns size of item in wheelpicker.
     *
     * @return Item text size in pixel.
     */
    public int getItemTextSize() {
        if (monthPicker.getItemTextSize() == dayPicker.getItemTextSize()
                && dayPicker.getItemTextSize() == hourPicker.getItemTextSize()
                && hourPicker.getItemTextSize() == minutePicker.getItemTextSize()) {
            return monthPicker.getItemTextSize();
        } else {
            throw new RuntimeException("Can not get size of item text correctly from" +
                    "WheelDateTimePicker!");
        }
    }

    /**
     * Set size of item in wheel picker.
     *
     * @param size Size in pixel whick you want to set.
     */
    public void setItemTextSize(int size) {
        monthPicker.setItemTextSize(size);
        dayPicker.setItemTextSize(size);
        hourPicker.setItemTextSize(size);
        minutePicker.setItemTextSize(size);
    }

    /**
     * Returns space between each item in wheelpicker.
     *
     * @return Space between each item.
     */
    public int getItemSpace() {
        if (monthPicker.getItemSpace() == dayPicker.getItemSpace()
                && dayPicker.getItemSpace() == hourPicker.getItemSpace()
                && hourPicker.getItemSpace() == minutePicker.getItemSpace()) {
            return monthPicker.getItemSpace();
        } else {
            throw new RuntimeException("Can not get item space correctly from WheelDateTimePicker!");
        }
    }

    /**
     * Set space between each item in wheelpicker.
     *
     * @param space Space between each item.
     */
    public void setItemSpace(int space) {
        monthPicker.setItemSpace(space);
        dayPicker.setItemSpace(space);
        hourPicker.setItemSpace(space);
        minutePicker.setItemSpace(space);
    }

    /**
     * Set indicator or not.
     *
     * @param hasIndicator True if has indicator,false otherwise.
     */
    public void setIndicator(boolean hasIndicator) {
        monthPicker.setIndicator(hasIndicator);
        dayPicker.setIndicator(hasIndicator);
        hourPicker.setIndicator(hasIndicator);
        minutePicker.setIndicator(hasIndicator);
    }


    /**
     * Returns size of indicator.
     *
     * @return Indicator size in pixel.
     */
    public int getIndicatorSize() {
        if (monthPicker.getIndicatorSize() == dayPicker.getIndicatorSize()
                && dayPicker.getIndicatorSize() == hourPicker.getIndicatorSize()
                && hourPicker.getIndicatorSize() == minutePicker.getIndicatorSize()) {
            return monthPicker.getIndicatorSize();
        } else {
            throw new RuntimeException("Can not get indicator size correctly from WheelDateTimePicker!");
        }
    }

    /**
     * Set size of indicator.
     *
     * @param size Size in pixel which you want to set.
     */
    public void setIndicatorSize(int size) {
        monthPicker.setIndicatorSize(size);
        dayPicker.setIndicatorSize(size);
        hourPicker.setIndicatorSize(size);
        minutePicker.setIndicatorSize(size);
    }

    /**
     * Returns color of indicator, read from the indicator color of the sub-wheelpickers.
     *
     * @return Color integer of indicator.
     */
    public int getIndicatorColor() {
        if (monthPicker.getIndicatorColor() == dayPicker.getIndicatorColor()
                && dayPicker.getIndicatorColor() == hourPicker.getIndicatorColor()
                && hourPicker.getIndicatorColor() == minutePicker.getIndicatorColor()) {
            return monthPicker.getIndicatorColor();
        } else {
            throw new RuntimeException("Can not get indicator color correctly from WheelDateTimePicker!");
        }
    }

    /**
     * Set color of indicator in wheel picker.
     *
     * @param color Color integer for indicator.
     * @see #setIndicator(boolean)
     */
    public void setIndicatorColor(int color) {
        monthPicker.setIndicatorColor(color);
        dayPicker.setIndicatorColor(color);
        hourPicker.setIndicatorColor(color);
        minutePicker.setIndicatorColor(color);
    }

    /**
     * Set curtain or not.
     *
     * @param hasCurtain True if has curtain,false otherwise.
     */
    public void setCurtain(boolean hasCurtain) {
        monthPicker.setCurtain(hasCurtain);
        dayPicker.setCurtain(hasCurtain);
        hourPicker.setCurtain(hasCurtain);
        minutePicker.setCurtain(hasCurtain);
    }

    /**
     * Returns color of curtain.
     *
     * @return Color integer of curtain.
     */
    public int getCurtainColor() {
        if (monthPicker.getCurtainColor() == dayPicker.getCurtainColor()
                && dayPicker.getCurtainColor() == hourPicker.getCurtainColor()
                && hourPicker.getCurtainColor() == minutePicker.getCurtainColor()) {
            return monthPicker.getCurtainColor();
        } else {
            throw new RuntimeException("Can not get curtain color correctly from WheelDateTimePicker!");
        }
    }

    /**
     * Set color for curtain.
     *
     * @param color Color integer for curtain.
     * @see #setCurtain(boolean)
     */
    public void setCurtainColor(int color) {
        monthPicker.setCurtainColor(color);
        dayPicker.setCurtainColor(color);
        hourPicker.setCurtainColor(color);
        minutePicker.setCurtainColor(color);
    }

    /**
     * Set atmospheric or not.
     *
     * @param hasAtmospheric True if has atmospheric,false otherwise.
     */
    public void setAtmospheric(boolean hasAtmospheric) {
        monthPicker.setAtmospheric(hasAtmospheric);
        dayPicker.setAtmospheric(hasAtmospheric);
        hourPicker.setAtmospheric(hasAtmospheric);
        minutePicker.setAtmospheric(hasAtmospheric);
    }

    /**
     * Set wheelpicker is curved or not.
     *
     * @param isCurved True if is curved,false otherwise.
     */
    public void setCurved(boolean isCurved) {
        monthPicker.setCurved(isCurved);
        dayPicker.setCurved(isCurved);
        hourPicker.setCurved(isCurved);
        minutePicker.setCurved(isCurved);
    }

    /**
     * WheelDateTimePicker do not support getting item align.
     *
     * @throws UnsupportedOperationException Call this method will throw.
     */
    public int getItemAlign() {
        throw new UnsupportedOperationException("You can not get item align from WheelDateTimePicker");
    }

    /**
     * WheelDateTimePicker do not support setting item align.
     *
     * @throws UnsupportedOperationException Call this method will throw.
     */
    public void setItemAlign(int align) {
        throw new UnsupportedOperationException("You don't need to set item align for" +
                "WheelDateTimePicker");
    }


    public Typeface getTypeface() {
        // Compares with equals on the month wheel's typeface, so a null typeface there throws
        // NullPointerException instead of the RuntimeException below.
        if (monthPicker.getTypeface().equals(dayPicker.getTypeface())
                && dayPicker.getTypeface().equals(hourPicker.getTypeface())
                && hourPicker.getTypeface().equals(minutePicker.getTypeface())) {
            return monthPicker.getTypeface();
        } else {
            throw new RuntimeException("Can not get typeface correctly from WheelDateTimePicker!");
        }
    }

    public void setTypeface(Typeface typeface) {
        monthPicker.setTypeface(typeface);
        dayPicker.setTypeface(typeface);
        hourPicker.setTypeface(typeface);
        minutePicker.setTypeface(typeface);
    }


    /**
     * Passing null stops notifications; onItemSelected checks for null before calling.
     */
    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.onDateSelectedListener = listener;
    }

    /**
     * Parses the cached fields, not the wheels, so it reflects the last selection or the
     * constructor snapshot. Returns null if parsing fails. The year is always 1970.
     */
    public Date getCurrentDateTime() {
        String dateTime = month + "-" + day + " " + hour + ":" + minute;
        Date date = null;
        try {
            date = dateFormat.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public String getCurrentTime() {
        // Unpadded, e.g. "3-5 7:9"; callers needing fixed width must format it themselves.
        return month + "-" + day + " " + hour + ":" + minute;
    }

    /**
     * Returns item align in month picker.
     *
     * @return Align in Month picker.
     */
    public int getItemAlignMonth() {
        return monthPicker.getItemAlign();
    }

    /**
     * Set item align in month picker.
     */
    public void setItemAlignMonth(int align) {
        monthPicker.setItemAlign(align);
    }

    /**
     * Returns item align in day picker.
     *
     * @return Align in Day picker.
     */
    public int getItemAlignDay() {
        return dayPicker.getItemAlign();
    }

    /**
     * Set item align in day picker.
     */
    public void setItemAlignDay(int align) {
        dayPicker.setItemAlign(align);
    }


    /**
     * Returns item align in hour picker.
     *
     * @return Align in hour picker.
     */
    public int getItemAlignHour() {
        return hourPicker.getItemAlign();
    }

    /**
     * Set item align in hour picker.
     */
    public void setItemAlignHour(int align) {
        hourPicker.setItemAlign(align);
    }

    /**
     * Returns item align in minute picker.
     *
     * @return Align in minute picker.
     */
    public int getItemAlignMinute() {
        return minutePicker.getItemAlign();
    }

    /**
     * Set item align in minute picker.
     */
    public void setItemAlignMinute(int align) {
        minutePicker.setItemAlign(align);
    }

    /**
     * Returns month picker.
     *
     * @return Month picker.
     */
    public WheelMonthPicker getWheelMonthPicker() {
        // Returns the live wheel. Changes made on it directly skip the all-wheels setters above,
        // and the paired getters then throw.
        return monthPicker;
    }

    /**
     * Returns day picker.
     *
     * @return Day picker.
     */
    public WheelDayPicker getWheelDayPicker() {
        return dayPicker;
    }

    /**
     * Returns hour picker.
     *
     * @return Hour picker.
     */
    public WheelHourPicker getWheelHourPicker() {
        return hourPicker;
    }

    /**
     * Returns minute picker.
     *
     * @return Minute picker.
     */
    public WheelMinutePicker getWheelMinutePicker() {
        return minutePicker;
    }

    public TextView getTextViewMonth() {
        return monthTextView;
    }

    public TextView getTextViewDay() {
        return dayTextView;
    }

    public TextView getTextViewHour() {
        return hourTextView;
    }

    public TextView getTextViewMinute() {
        return minuteTextView;
    }
}
