// Stand-in for ir.hamsaa.persiandatepicker.api.PersianPickerListener (Persian-Date-Picker-Dialog,
// served only by JitPack): told the picked date when the positive button is pressed, or that the
// dialog went away without one.
package ir.hamsaa.persiandatepicker.api;

public interface PersianPickerListener {
    void onDateSelected(PersianPickerDate persianPickerDate);

    void onDismissed();
}
