// Stand-in for kotlinx.coroutines.CoroutineExceptionHandler as app/crash/PreHandlerCrashDispatcher
// names it: the key and handleException (called dispatchUncaught there, declaring the reflection
// exceptions that the Kotlin original throws unchecked).
package coroutine;

import java.lang.reflect.InvocationTargetException;

import kotlin.coroutines.CoroutineContext;

public interface UncaughtHandler {
    Object KEY = new Object();

    void dispatchUncaught(CoroutineContext context, Throwable throwable)
            throws IllegalAccessException, InvocationTargetException;
}
