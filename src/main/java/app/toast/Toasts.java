package app.toast;

import android.content.Context;
import android.widget.Toast;

public class Toasts {
    /** A short toast with the text; the caller shows it. */
    public static Toast make(Context context, String text) {
        // Always the short duration. show() is left to the caller.
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }
}
