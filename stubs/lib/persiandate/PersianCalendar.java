// Stand-in for the Persian (solar hijri) calendar that the date picker library wraps, under the
// name app/solnomex/PersianDateAdapter (a copy of the library's date class) imports it by, with the
// members that copy calls. The arithmetic is android.icu's Persian calendar; months are 1-12.
package persiandate;

import android.icu.text.SimpleDateFormat;
import android.icu.util.Calendar;
import android.icu.util.ULocale;

import java.util.Date;

public class PersianCalendar {
    private static final ULocale LOCALE = new ULocale("fa_IR@calendar=persian");

    private final Calendar calendar = Calendar.getInstance(LOCALE);

    /** Now (read here, so that a test clock inside android.icu does not apply). */
    public PersianCalendar() {
        calendar.setTimeInMillis(System.currentTimeMillis());
    }

    public PersianCalendar(Long millis) {
        calendar.setTimeInMillis(millis);
    }

    public PersianCalendar(Date date) {
        calendar.setTime(date);
    }

    public Date toDate() {
        return calendar.getTime();
    }

    /** The long Persian form, e.g. the weekday, day, month name and year. */
    public String toDateString() {
        SimpleDateFormat format = new SimpleDateFormat("EEEE d MMMM y", LOCALE);
        format.setCalendar(calendar);
        return format.format(calendar.getTime());
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    public String getMonthName() {
        SimpleDateFormat format = new SimpleDateFormat("MMMM", LOCALE);
        format.setCalendar(calendar);
        return format.format(calendar.getTime());
    }

    public int getMonth() {
        return calendar.get(Calendar.MONTH) + 1;
    }

    public int getDay() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public long getMillis() {
        return calendar.getTimeInMillis();
    }

    /** Days in the current month of the current year (29 to 31). */
    public int getMonthLength() {
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** A day the new year's month lacks (Esfand 30) becomes the month's last day. */
    public void setYear(int year) {
        int day = getDay();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, getMonthLength()));
    }

    /**
     * Throws IllegalArgumentException for a month outside 1-12. A day the new month lacks becomes
     * its last day.
     */
    public void setMonth(int month) {
        if (month < 1 || month > 12) {
            throw new IllegalArgumentException("month " + month);
        }
        int day = getDay();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, getMonthLength()));
    }

    /** Throws IllegalArgumentException for a day the month does not have. */
    public void setDay(int day) {
        if (day < 1 || day > getMonthLength()) {
            throw new IllegalArgumentException("day " + day);
        }
        calendar.set(Calendar.DAY_OF_MONTH, day);
    }
}
