// Stand-in for ir.hamsaa.persiandatepicker.PersianDatePickerDialog (Persian-Date-Picker-Dialog,
// served only by JitPack), with the builder calls the app makes: a dialog with year, month and day
// wheels for a Persian (solar hijri) date between the minimum and maximum year; the positive button
// hands the picked date to the listener, the today button moves the wheels to today, the negative
// button (or back) closes it and tells the listener onDismissed. The date is
// app/solnomex/PersianDateAdapter, the app's copy of the library's date class.
package ir.hamsaa.persiandatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import app.solnomex.PersianDateAdapter;
import ir.hamsaa.persiandatepicker.api.PersianPickerDate;
import ir.hamsaa.persiandatepicker.api.PersianPickerListener;
import persiandate.PersianCalendar;

public class PersianDatePickerDialog {
    /** As a maximum year: the current Persian year. */
    public static final int THIS_YEAR = -1;

    private final Context context;
    private String positiveButtonString;
    private String negativeButtonString;
    private String todayButtonString;
    private boolean todayButtonVisible;
    private int maxYear = THIS_YEAR;
    private int minYear;
    private Integer actionTextColor;
    private PersianPickerListener listener;

    private AlertDialog dialog;
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    private boolean selected;

    public PersianDatePickerDialog(Context context) {
        this.context = context;
        this.positiveButtonString = context.getString(android.R.string.ok);
        this.negativeButtonString = context.getString(android.R.string.cancel);
    }

    public PersianDatePickerDialog setPositiveButtonString(String positiveButtonString) {
        this.positiveButtonString = positiveButtonString;
        return this;
    }

    public PersianDatePickerDialog setNegativeButton(String negativeButtonString) {
        this.negativeButtonString = negativeButtonString;
        return this;
    }

    public PersianDatePickerDialog setTodayButton(String todayButtonString) {
        this.todayButtonString = todayButtonString;
        return this;
    }

    public PersianDatePickerDialog setTodayButtonVisible(boolean todayButtonVisible) {
        this.todayButtonVisible = todayButtonVisible;
        return this;
    }

    /** A year, or THIS_YEAR. */
    public PersianDatePickerDialog setMaxYear(int maxYear) {
        this.maxYear = maxYear;
        return this;
    }

    public PersianDatePickerDialog setMinYear(int minYear) {
        this.minYear = minYear;
        return this;
    }

    public PersianDatePickerDialog setActionTextColor(int actionTextColor) {
        this.actionTextColor = actionTextColor;
        return this;
    }

    public PersianDatePickerDialog setListener(PersianPickerListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        PersianCalendar today = new PersianCalendar();
        int max = maxYear == THIS_YEAR ? today.getYear() : maxYear;
        int min = minYear > 0 && minYear <= max ? minYear : max - 100;

        yearPicker = new NumberPicker(context);
        yearPicker.setMinValue(min);
        yearPicker.setMaxValue(max);
        monthPicker = new NumberPicker(context);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        String[] monthNames = new String[12];
        PersianCalendar names = new PersianCalendar();
        names.setDay(1);
        for (int month = 1; month <= 12; month++) {
            names.setMonth(month);
            monthNames[month - 1] = names.getMonthName();
        }
        monthPicker.setDisplayedValues(monthNames);
        dayPicker = new NumberPicker(context);
        dayPicker.setMinValue(1);
        NumberPicker.OnValueChangeListener lengthUpdater = (picker, oldValue, newValue) -> updateMonthLength();
        yearPicker.setOnValueChangedListener(lengthUpdater);
        monthPicker.setOnValueChangedListener(lengthUpdater);
        moveTo(today);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        wheels.addView(yearPicker, params);
        wheels.addView(monthPicker, new LinearLayout.LayoutParams(params));
        wheels.addView(dayPicker, new LinearLayout.LayoutParams(params));

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(wheels)
                .setPositiveButton(positiveButtonString, (d, which) -> {
                    selected = true;
                    if (listener != null) {
                        listener.onDateSelected(getSelectedDate());
                    }
                })
                .setNegativeButton(negativeButtonString, null)
                .setOnDismissListener(d -> {
                    if (!selected && listener != null) {
                        listener.onDismissed();
                    }
                });
        if (todayButtonVisible && todayButtonString != null) {
            builder.setNeutralButton(todayButtonString, null);
        }
        dialog = builder.create();
        dialog.show();

        Button todayButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        if (todayButton != null) {
            // Moves the wheels without closing the dialog
            todayButton.setOnClickListener(v -> moveTo(new PersianCalendar()));
        }
        if (actionTextColor != null) {
            for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
                Button button = dialog.getButton(which);
                if (button != null) {
                    button.setTextColor(actionTextColor);
                }
            }
        }
    }

    /** Sets the wheels to a date; a year outside the range is brought into it. */
    private void setSelectedDate(int year, int month, int day) {
        yearPicker.setValue(year);
        monthPicker.setValue(month);
        updateMonthLength();
        dayPicker.setValue(day);
    }

    /** The date the wheels show. */
    private PersianPickerDate getSelectedDate() {
        PersianDateAdapter date = new PersianDateAdapter();
        date.setDate(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
        return date;
    }

    private void moveTo(PersianCalendar date) {
        setSelectedDate(date.getYear(), date.getMonth(), date.getDay());
    }

    private void updateMonthLength() {
        PersianCalendar month = new PersianCalendar();
        month.setDay(1);
        month.setYear(yearPicker.getValue());
        month.setMonth(monthPicker.getValue());
        dayPicker.setMaxValue(month.getMonthLength());
    }
}
