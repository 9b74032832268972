package app.solnomex;

import java.util.Date;

/**
 * Adapts persiandate.PersianCalendar to the datepicker.PersianDate interface. The setters replace
 * or mutate the single delegate, so all getters reflect the last setter called.
 */
public class PersianDateAdapter implements datepicker.PersianDate {

    private persiandate.PersianCalendar delegate;

    public PersianDateAdapter() {
        delegate = new persiandate.PersianCalendar();
    }

    @Override
    public void setMillis(Long milliseconds) {
        // Replaces the delegate instead of changing it, so any earlier setYearMonthDay changes are
        // discarded.
        delegate = new persiandate.PersianCalendar(milliseconds);
    }

    @Override
    public Date getDate() {
        return delegate.toDate();
    }

    @Override
    public String getDateString() {
        return delegate.toDateString();
    }

    @Override
    public String describe() {
        // Output is the date string, month number, month name and day, separated by two spaces.
        StringBuilder sb = new StringBuilder();
        sb.append(getDateString()).append("  ");
        sb.append(getMonth()).append("  ");
        sb.append(getMonthName()).append("  ");
        sb.append(getDay());
        return sb.toString();
    }

    @Override
    public int getYear() {
        return delegate.getYear();
    }

    @Override
    public String getMonthName() {
        return delegate.getMonthName();
    }

    @Override
    public int getMonth() {
        return delegate.getMonth();
    }

    @Override
    public void setDate(Date date) {
        delegate = new persiandate.PersianCalendar(date);
    }

    @Override
    public int getDay() {
        return delegate.getDay();
    }

    @Override
    public long getMillis() {
        return delegate.getMillis();
    }

    @Override
    public void setYearMonthDay(int year, int month, int dayOfMonth) {
        // Exceptions are only printed and never rethrown. Fields set before a failing call stay
        // set, so a bad month can leave only the year changed.
        try {
            delegate.setYear(year);
            delegate.setMonth(month);
            delegate.setDay(dayOfMonth);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
