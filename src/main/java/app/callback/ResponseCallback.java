package app.callback;

import app.model.ApiResponse;

/**
 * The one callback of every request: the raw body, the parsed result, a failure code and upload percent.
 */
public interface ResponseCallback {

    void onResponse(String response);

    void onResult(ApiResponse result);

    default void onCode(Integer code) {
        CallbackHelper.handleCode(this, code);
    }

    default void onProgress(Integer percent) {
        CallbackHelper.onProgress(this, percent);
    }
}
