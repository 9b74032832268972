// Stand-in for ir.hamsaa.persiandatepicker.api.PersianPickerDate (Persian-Date-Picker-Dialog,
// served only by JitPack): the date the picker hands back. The callers read the Persian year,
// month (1-12) and day; app/solnomex/PersianDateAdapter (a copy of the library's implementation)
// implements the rest.
package ir.hamsaa.persiandatepicker.api;

import java.util.Date;

public interface PersianPickerDate {
    void setDate(Long timestamp);

    void setDate(Date date);

    void setDate(int persianYear, int persianMonth, int persianDay);

    long getTimestamp();

    Date getGregorianDate();

    String getPersianLongDate();

    int getPersianYear();

    int getPersianMonth();

    String getPersianMonthName();

    int getPersianDay();
}
