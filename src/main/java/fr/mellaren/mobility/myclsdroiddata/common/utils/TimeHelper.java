/*
 * Holds an hour and minute pair with value equality, built either directly or from a Date read in
 * a given time zone. fromDate reads the calendar fields in that zone, so the same Date can give
 * different pairs in different zones. equals and hashCode use only the two ints.
 */
package fr.mellaren.mobility.myclsdroiddata.common.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class TimeHelper {

    /**
     * The Integer arguments are unboxed into int fields, so passing null throws
     * NullPointerException.
     */
    public TimeHelper(Integer hours, Integer minutes) {
        this.hours = hours;
        this.minutes = minutes;
    }

    public TimeHelper() {
    }

    private int hours;
    private int minutes;

    public int getHours() {
        return hours;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public static TimeHelper fromDate(Date aDate, TimeZone currentTimeZone) {

        Calendar cal = new GregorianCalendar();
        cal.setTimeZone(currentTimeZone);

        cal.setTime(aDate);

        TimeHelper timeHelper = new TimeHelper();
        // HOUR_OF_DAY runs from 0 to 23, so 2:30 PM gives 14 hours and 30 minutes.
        timeHelper.setHours(cal.get(Calendar.HOUR_OF_DAY));
        timeHelper.setMinutes(cal.get(Calendar.MINUTE));

        return timeHelper;
    }

    @Override
    public boolean equals(Object o) {
        // A null argument fails instanceof and so is unequal.
        if ((o instanceof TimeHelper)) {
            TimeHelper t = (TimeHelper) o;
            if (this.hours != t.getHours()) {
                return false;
            }
            if (this.minutes != t.getMinutes()) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // For 14:30 the result is 31 * (31 + 14) + 30 = 1425, and equal pairs always hash alike.
        int prime = 31;
        int result = 1;
        result = prime * result + this.hours;
        result = prime * result + this.minutes;
        return result;
    }

}
