/*
 * Checks the countdown text that ExamPlan derives from its time string compared with now, for a
 * future, a same-day and a past exam.
 */
package com.ralbero.ruiqi.model;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class ExamPlanTest {

    private static final long HOUR = 3600 * 1000L;

    /**
     * Formats now plus the offset in the yyyy/MM/dd HH:mm:ss pattern, so results follow the real
     * clock.
     */
    private static String distanceFor(long offsetMillis) {
        ExamPlan plan = new ExamPlan();
        plan.setTime(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA)
                .format(new Date(System.currentTimeMillis() + offsetMillis)));
        return plan.getDistanceTimeFromNow();
    }

    @Test
    public void countsWholeDaysToAFutureExam() {
        // The extra hour keeps the gap safely above three whole days.
        assertEquals("距离考试还有3天", distanceFor(3 * 24 * HOUR + HOUR));
    }

    @Test
    public void examWithinTheDayIsToday() {
        assertEquals("今天考试", distanceFor(2 * HOUR));
    }

    @Test
    public void pastExamHasNoText() {
        assertEquals("", distanceFor(-2 * 24 * HOUR));
    }
}
