package app.callback;

import android.util.Log;

/**
 * Where failure codes and upload percent end when a callback does not take them itself.
 */
public final class CallbackHelper {

    private CallbackHelper() {
    }

    public static void handleCode(ResponseCallback callback, Integer code) {
        Log.w("ResponseCallback", "request failed: " + code);
    }

    public static void onProgress(ResponseCallback callback, Integer percent) {
    }
}
