/*
 * Drives a WheelDateTimePicker under Robolectric with touch drags on its month, hour and minute
 * wheels, then checks the Date its listener reports and the text the picker returns. setUp builds
 * one shared start state that the expected strings rely on: March 31, 06:14, with a listener that
 * stores each reported date in reported. Each test moves one wheel from that state. The last test
 * only checks that a CameraSurfaceView returns its own holder.
 */
package com.ixsatra.basemodule.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.aigestudio.wheelpicker.WheelPicker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WheelDateTimePickerTest {

    private Activity activity;
    private WheelDateTimePicker picker;
    /**
     * Read by reportedText, so each test drags a wheel before it reads the reported date.
     */
    private Date reported;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        picker = new WheelDateTimePicker(activity, null);
        picker.setMonth(1);
        // setMonth(1) plus a two-item drag lands on March, the month every expected string starts
        // from. The listener is not yet set, so this drag reports nothing.
        drag(picker.getWheelMonthPicker(), 2);
        // Day 31 is picked so that moving to a 30-day month must pull the day back, which the
        // first test checks.
        picker.setSelectedDay(31);
        picker.setSelectedHour(6);
        picker.setSelectedMinute(14);
        picker.setOnDateSelectedListener(new WheelDateTimePicker.OnDateSelectedListener() {
            @Override
            public void onDateSelected(WheelDateTimePicker p, Date date) {
                reported = date;
            }
        });
    }

    /** Drags the wheel up by the given number of items, as a finger would. */
    private static void drag(WheelPicker wheel, int items) {
        // One item's height as used here is the text size plus the item spacing. With text size 20
        // and spacing 10, a two-item drag moves the finger 60 pixels.
        float step = wheel.getItemTextSize() + wheel.getItemSpace();
        long now = SystemClock.uptimeMillis();
        // DOWN at y 300, then one MOVE a single step up so the wheel starts tracking, then UP at
        // `items` steps above the start. A negative count ends below the start and scrolls the
        // other way.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 300, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 300 - step, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 300 - items * step, 0));
    }

    private String reportedText() {
        // A fixed locale and two-digit month and day keep the expected strings independent of the
        // machine's settings.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.US).format(reported);
    }

    @Test
    public void movingMonthKeepsDayWithinTheNewMonth() {
        // One more item from March gives April, which has 30 days, so day 31 comes back as 30 and
        // the time stays 06:14.
        drag(picker.getWheelMonthPicker(), 1);
        assertEquals("04-30 06:14", reportedText());
        // getCurrentTime gives month, day and hour without leading zeros, unlike reportedText.
        assertEquals("4-30 6:14", picker.getCurrentTime());
    }

    @Test
    public void movingHourAndMinuteReportsThem() {
        drag(picker.getWheelHourPicker(), 2);
        assertEquals("03-31 08:14", reportedText());
        // A drag of -4 moves the other way, taking minute 14 back to 10 while the hour stays at 8.
        drag(picker.getWheelMinutePicker(), -4);
        assertEquals("03-31 08:10", reportedText());
        assertEquals(8, picker.getSelectedHour());
    }

    @Test
    public void wheelsShowTheHourAndMinuteSetAndTheIndicatorColorReadsBack() {
        // Values set through the picker must also move the wheels themselves, which the wheels'
        // own getters confirm.
        picker.setSelectedHour(22);
        picker.setSelectedMinute(0);
        assertEquals(22, picker.getWheelHourPicker().getCurrentHour());
        assertEquals(0, picker.getWheelMinutePicker().getCurrentMinute());
        picker.setIndicatorColor(Color.RED);
        assertEquals(Color.RED, picker.getIndicatorColor());
    }

    @Test
    public void surfaceViewHandsOutItsHolder() {
        // The activity serves only as the Context here.
        CameraSurfaceView view = new CameraSurfaceView(activity, null);
        assertSame(view.getHolder(), view.getSurfaceHolder());
    }
}
