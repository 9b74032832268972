package app.util;

import n7.g_2;

public interface ValueObserver<R> {
    void onValue(Object object);

    /**
     * Decides whether two values count as equal, so onValue can be skipped for a repeat.
     */
    boolean isSame(Object src, Object dest);

    g_2 getSource();
}
