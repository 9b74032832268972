/*
 * Adapts a persiandate PersianCalendar to the date picker's PersianPickerDate interface and
 * forwards each getter to the current calendar. The setDate overloads that take milliseconds or a
 * Date replace the calendar, while the year, month and day overload edits it in place.
 */
package app.solnomex;

import java.util.Date;

public class PersianDateAdapter implements ir.hamsaa.persiandatepicker.api.PersianPickerDate {

    private persiandate.PersianCalendar delegate;

    public PersianDateAdapter() {
        delegate = new persiandate.PersianCalendar();
    }

    @Override
    public void setDate(Long milliseconds) {
        delegate = new persiandate.PersianCalendar(milliseconds);
    }

    @Override
    public Date getGregorianDate() {
        return delegate.toDate();
    }

    @Override
    public String getPersianLongDate() {
        return delegate.toDateString();
    }

    @Override
    public String toString() {
        // Joins the long date, month number, month name and day, with two spaces between each.
        StringBuilder sb = new StringBuilder();
        sb.append(getPersianLongDate()).append("  ");
        sb.append(getPersianMonth()).append("  ");
        sb.append(getPersianMonthName()).append("  ");
        sb.append(getPersianDay());
        return sb.toString();
    }

    @Override
    public int getPersianYear() {
        return delegate.getYear();
    }

    @Override
    public String getPersianMonthName() {
        return delegate.getMonthName();
    }

    @Override
    public int getPersianMonth() {
        return delegate.getMonth();
    }

    @Override
    public void setDate(Date date) {
        delegate = new persiandate.PersianCalendar(date);
    }

    @Override
    public int getPersianDay() {
        return delegate.getDay();
    }

    @Override
    public long getTimestamp() {
        return delegate.getMillis();
    }

    @Override
    public void setDate(int year, int month, int dayOfMonth) {
        // Exceptions are printed and swallowed, so a failing setter leaves earlier fields changed;
        // for example, a bad month keeps the new year.
        try {
            delegate.setYear(year);
            delegate.setMonth(month);
            delegate.setDay(dayOfMonth);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
