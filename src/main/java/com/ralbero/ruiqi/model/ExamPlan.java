/*
 * Holds an exam's ids, name and time string, and turns the time into a countdown label relative to
 * the current moment.
 */
package com.ralbero.ruiqi.model;

import com.ixsatra.basemodule.util.DateUtils;

import java.util.Calendar;

public class ExamPlan {

    private String Ids;
    private String name;
    private String time;

    public String getIds() {
        return Ids;
    }

    public void setIds(String ids) {
        Ids = ids;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * 获取从现在起离考试开始的时间
     */
    public String getDistanceTimeFromNow() {
        // time must match the "yyyy/MM/dd HH:mm:ss" pattern for DateUtils.parseDate.
        int distanceDays = DateUtils.daysBetween(DateUtils.parseDate("yyyy/MM/dd HH:mm:ss",this.time), Calendar.getInstance());
        // The label depends only on the day count: above zero gives the number of days left, zero
        // gives the "today" text, and a negative count gives an empty string.
        if (distanceDays > 0) {
            return "距离考试还有" + distanceDays + "天";
        } else if (distanceDays == 0) {
            return "今天考试";
        }
        return "";
    }
}
