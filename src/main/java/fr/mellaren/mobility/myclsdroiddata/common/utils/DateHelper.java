/*
 * Mutable year-month-day holder that converts to and from Date in a given time zone, with equality
 * over the three fields. fromDate stores Calendar's zero-based month, and
 * combineWithTimeHelperToDate passes it straight back to Calendar.set, so January is 0 in both
 * directions. getTimezone selects the zone to pass to both from the display settings.
 */
package fr.mellaren.mobility.myclsdroiddata.common.utils;

import fr.mellaren.mobility.myclsdroiddata.common.constant.SettingsAppAllEnums;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettings;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateHelper {

    private int year;

    private int month;

    private int day;

    public DateHelper(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public DateHelper() {
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public Date combineWithTimeHelperToDate(TimeHelper timeHelper, TimeZone tz) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeZone(tz);
        // Hours and minutes come from the TimeHelper. Seconds and, on the next line, milliseconds
        // are zeroed; otherwise the new GregorianCalendar would keep the current time's fraction.
        calendar.set(getYear(), getMonth(), getDay(), timeHelper.getHours(), timeHelper.getMinutes(), 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static DateHelper fromDate(Date date, TimeZone tz) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeZone(tz);
        calendar.setTime(date);
        DateHelper dh = new DateHelper();
        dh.setYear(calendar.get(Calendar.YEAR));
        dh.setMonth(calendar.get(Calendar.MONTH));
        dh.setDay(calendar.get(Calendar.DAY_OF_MONTH));
        return dh;
    }
    
    public static TimeZone getTimezone(IDisplayMobileSettings displayMobileSettings) {
        // Only the UTC setting gives UTC; any other timezone format falls back to the device
        // default zone.
        if (displayMobileSettings.getTimezoneFormat() == SettingsAppAllEnums.TimezoneFormatSettingsAppEnum.TIMEZONE_FORMAT_UTC) {
            return TimeZone.getTimeZone(DataFormaterHelper.UTC_PROPERTY);
        }
        return TimeZone.getDefault();
    }

    @Override
    public boolean equals(Object o) {
        // Null or any other type is not equal. Two helpers are equal only when day, month and year
        // all match.
        if (o instanceof DateHelper) {
            DateHelper dh = (DateHelper) o;
            if (this.day != dh.getDay()) {
                return false;
            }
            if (this.month != dh.getMonth()) {
                return false;
            }
            if (this.year != dh.getYear()) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals, so equal helpers hash alike. For example, day
        // 1, month 0, year 0 gives 32, then 992, then 30752.
        int result = 31 + day;
        result = 31 * result + month;
        result = 31 * result + year;
        return result;
    }
}
