/*
 * Declares asynchronous retrieval of an installation ID and of a token, with an optional forced
 * refresh.
 */
package app.installations;

import com.google.android.gms.tasks.Task;

public interface InstallationsSource {
    Task<String> getId();

    Task<com.google.firebase.installations.InstallationTokenResult> getToken(boolean forceRefresh);
}
