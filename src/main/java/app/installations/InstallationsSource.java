package app.installations;

import j4.j_2;

public interface InstallationsSource {
    j_2<String> getId();

    /**
     * Passing true asks for a new token even if one is already held.
     */
    j_2<com.google.firebase.installations.g_2> getToken(boolean forceRefresh);
}
