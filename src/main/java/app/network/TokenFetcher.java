package app.network;

import app.callback.ResponseCallback;
import app.model.ApiResponse;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Asks Firebase Cloud Messaging for this install's push token. The answer comes on the main
 * thread as onResult: success with the token as result, or no success (result null) when the
 * token could not be had. FirebaseApp must be initialised first, or fetchToken throws.
 */
public class TokenFetcher {

    public void fetchToken(final ResponseCallback callback) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            ApiResponse response = new ApiResponse();
            response.success = task.isSuccessful();
            response.result = task.isSuccessful() ? task.getResult() : null;
            // message is set only when the task failed and carries an exception; a failure without
            // one leaves message untouched.
            if (!task.isSuccessful() && task.getException() != null) {
                response.message = task.getException().getMessage();
            }
            // Runs once per fetch, on success and on failure alike.
            callback.onResult(response);
        });
    }
}
