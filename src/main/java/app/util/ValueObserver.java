/*
 * Callback that receives values, compares two objects, and exposes a coroutine context.
 */
package app.util;

import kotlin.coroutines.CoroutineContext;

public interface ValueObserver<R> {
    void onValue(Object object);

    boolean isSame(Object src, Object dest);

    CoroutineContext getSource();
}
