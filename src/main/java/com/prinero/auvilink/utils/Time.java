/*
 * Wraps one mutable java.util.Calendar to read, set and shift date and time fields, with a 1-based
 * month and a 0-based day of week instead of Calendar's own numbering. Constructors choose the
 * default or a given time zone. Every setter and adder changes the wrapped calendar in place and
 * returns this, so calls can be chained, and compound setters such as setToYearStart are built
 * from the smaller ones in a fixed order. Strings are formatted and parsed with SimpleDateFormat.
 * equals and hashCode delegate to Calendar, while diffTime and the isSame methods compare
 * milliseconds or individual fields.
 */
package com.prinero.auvilink.utils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间对象类
 *
 */
public class Time implements Serializable {

    /**
     * Durations in milliseconds, usable with addTime; WEEK works out to 1000*60*60*24*7 =
     * 604,800,000.
     */
    public static final long SECOND = 1000;
    public static final long MINUTE = SECOND * 60;
    public static final long HOUR = MINUTE * 60;
    public static final long DAY = HOUR * 24;
    public static final long WEEK = DAY * 7;
    public static final String TIME_FORMAT_yyyyMMdd = "yyyy-MM-dd";
    public static final String TIME_FORMAT_yyyyMMdd_HH = "yyyy-MM-dd HH";
    public static final String TIME_FORMAT_yyyyMMdd_HHmm = "yyyy-MM-dd HH:mm";
    public static final String TIME_FORMAT_yyyyMMdd_HHmmss = "yyyy-MM-dd HH:mm:ss";
    public static final String TIME_FORMAT_HHmm = "HH:mm";
    public static final String TIME_FORMAT_HHmmss = "HH:mm:ss";
    /**
     * The only state. It is changed in place by every setter, and toCalender hands out a clone so
     * callers cannot alter it.
     */
    private final Calendar calendar;

    private Time(Calendar calendar) {
        this.calendar = calendar;
    }

    public Time() {
        this(Calendar.getInstance());
    }

    /**
     * TimeZone.getTimeZone falls back to GMT for an ID it does not recognise, so a mistyped zone
     * does not throw.
     */
    public Time(String zoneId) {
        this(TimeZone.getTimeZone(zoneId));
    }

    public Time(TimeZone zone) {
        this(Calendar.getInstance(zone));
    }

    public Time(long millisecond) {
        this();
        setTimeInMillis(millisecond);
    }

    /**
     * Only year through second are set, so the millisecond field keeps the value of the moment the
     * object was created.
     */
    public Time(int year, int month, int day, int hour, int minute, int second) {
        this();
        setDateTime(year, month, day, hour, minute, second);
    }

    public int year() {
        return calendar.get(Calendar.YEAR);
    }


    /**
     * 返回月份
     *
     * @return 1-12（包含）
     */
    public int month() {
        // Calendar.MONTH counts January as 0, so adding 1 gives 1-12.
        return calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * 返回日
     *
     * @return 1-31（包含）
     */
    public int day() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }


    public int hour() {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public int minute() {
        return calendar.get(Calendar.MINUTE);
    }


    public int second() {
        return calendar.get(Calendar.SECOND);
    }

    public int millisecond() {
        return calendar.get(Calendar.MILLISECOND);
    }

    /**
     * @return 0(SUNDAY)-6(SATURDAY)
     */
    public int dayOfWeek() {
        // Calendar counts SUNDAY as 1 through SATURDAY as 7; subtracting 1 gives 0-6.
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    public Date toDate() {
        return calendar.getTime();
    }

    @Override
    public String toString() {
        return toString(TIME_FORMAT_yyyyMMdd_HHmmss);
    }

    public String toString(String formart) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(formart, Locale.getDefault());
        // Uses the calendar's zone so that an instance built for another zone prints that zone's
        // wall-clock time.
        dateFormat.setTimeZone(calendar.getTimeZone());
        return dateFormat.format(toDate());
    }

    public Calendar toCalender() {
        return (Calendar) calendar.clone();
    }


    public long timeInMillis() {
        return this.calendar.getTimeInMillis();
    }


    public Time setYear(int year) {
        this.calendar.set(Calendar.YEAR, year);
        return this;
    }


    public Time setMonth(int month) {
        // Inverse of month(): the 1-based month is converted back to Calendar's 0-based field.
        this.calendar.set(Calendar.MONTH, month - 1);
        return this;
    }


    public Time setDay(int day) {
        this.calendar.set(Calendar.DATE, day);
        return this;
    }


    /**
     * @param day 0(SUNDAY)-6(SATURDAY)
     */
    public Time setDayOfWeek(int day) {
        // Adds 1 to map back to Calendar's SUNDAY=1 numbering; Calendar resolves the day within
        // the current week.
        this.calendar.set(Calendar.DAY_OF_WEEK, day + 1);
        return this;
    }


    /**
     * Year, then month, then day. A default Calendar is lenient, so out-of-range values roll over
     * when the fields are next read: setMonth(13) stores 12, which becomes January of the
     * following year.
     */
    public Time setDate(int year, int month, int day) {
        setYear(year);
        setMonth(month);
        setDay(day);
        return this;
    }


    public Time setHour(int hour) {
        this.calendar.set(Calendar.HOUR_OF_DAY, hour);
        return this;
    }


    public Time setMinute(int minute) {
        this.calendar.set(Calendar.MINUTE, minute);
        return this;
    }


    public Time setSecond(int second) {
        this.calendar.set(Calendar.SECOND, second);
        return this;
    }


    public Time setTime(int hour, int minute, int second) {
        setHour(hour);
        setMinute(minute);
        setSecond(second);

        return this;

    }


    public Time setDateTime(int year, int month, int day,
                            int hour, int minute, int second) {
        setDate(year, month, day);
        setTime(hour, minute, second);

        return this;
    }


    public Time setMillisecond(int millisecond) {
        this.calendar.set(Calendar.MILLISECOND, millisecond);
        return this;
    }


    public Time setTime(Date date) {
        this.calendar.setTime(date);
        return this;
    }


    public Time setTimeInMillis(long millisecond) {
        this.calendar.setTimeInMillis(millisecond);
        return this;
    }


    /**
     * The parser uses the default zone, not the calendar's zone as toString does. If the text does
     * not match the pattern, ParseException is thrown before the calendar is touched.
     */
    public Time setTime(String formart, String dateString)
            throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat(formart, Locale.getDefault());
        this.setTime(dateFormat.parse(dateString));
        return this;
    }


    public Time setToNow() {
        this.calendar.setTimeInMillis(System.currentTimeMillis());
        return this;
    }


    public Time addYear(int offset) {
        this.calendar.add(Calendar.YEAR, offset);
        return this;
    }

    public Time addMonth(int month) {
        this.calendar.add(Calendar.MONTH, month);
        return this;
    }


    public Time addDay(int day) {
        this.calendar.add(Calendar.DATE, day);
        return this;
    }


    public Time addHour(int hour) {
        this.calendar.add(Calendar.HOUR_OF_DAY, hour);
        return this;
    }


    public Time addMinute(int minute) {
        this.calendar.add(Calendar.MINUTE, minute);
        return this;
    }


    public Time addSecond(int second) {
        this.calendar.add(Calendar.SECOND, second);
        return this;
    }


    public Time addMillisecond(int millisecond) {
        this.calendar.add(Calendar.MILLISECOND, millisecond);
        return this;
    }


    /**
     * Shifts by raw milliseconds. addTime(DAY) always adds exactly 86,400,000 ms, while addDay
     * keeps the wall-clock hour across a daylight-saving change.
     */
    public Time addTime(long offset) {
        this.setTimeInMillis(this.timeInMillis() + offset);
        return this;
    }

    /**
     * 返回当月的天数
     */
    public int daysNumOfMonth() {
        // Depends on the current year and month, for example 28 or 29 for February.
        return this.calendar.getActualMaximum(Calendar.DATE);
    }


    public Time setToDayStart() {
        this.setTime(0, 0, 0);
        this.setMillisecond(0);
        return this;
    }


    public Time setToMonthStart() {
        this.setDay(1);
        this.setToDayStart();
        return this;
    }


    /**
     * Sets the month first so that setToMonthStart then clears the day and the time within
     * January.
     */
    public Time setToYearStart() {
        setMonth(1);
        setToMonthStart();
        return this;
    }

    @Override
    public int hashCode() {
        // Calendar.equals also compares settings such as the time zone, so two objects at the same
        // instant in different zones are not equal; isSameTimeWith compares milliseconds only.
        return calendar.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Time)) {
            return false;
        }
        Time other = (Time) o;
        return this.calendar.equals(other.calendar);
    }


    public long diffTime(Time obj) {
        // Positive when this time is later than obj.
        return this.timeInMillis() - obj.timeInMillis();
    }


    /**
     * 是否和指定的时间在同一年
     */
    public boolean isSameYearWith(Time obj) {
        // Each side reads its fields in its own time zone, so instances in different zones can
        // disagree near midnight.
        return this.year() == obj.year();
    }

    public boolean isSameMonthWith(Time obj) {
        return this.isSameYearWith(obj) && this.month() == obj.month();
    }

    public boolean isSameDayWith(Time obj) {
        return this.isSameMonthWith(obj) && this.day() == obj.day();
    }

    /**
     * 是否在同一秒内
     */
    public boolean isSameSecondWith(Time obj) {
        // Integer division truncates to whole seconds: 1999 ms and 2000 ms give 1 and 2, so they
        // count as different seconds even though they are only 1 ms apart.
        return (this.timeInMillis() / SECOND) == (obj.timeInMillis() / SECOND);
    }


    public boolean isSameTimeWith(Time obj) {
        return diffTime(obj) == 0;
    }


}
