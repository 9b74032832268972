/*
 * Coroutine uncaught-exception handler that, on Android API 26 and 27 only, passes the exception
 * to the handler returned by Thread's static getUncaughtExceptionPreHandler method. That method is
 * looked up by reflection on first use and cached in a volatile field, with the instance itself
 * standing for "not looked up yet", so dispatchUncaught resolves it lazily.
 */
package app.crash;

import android.os.Build;

import coroutine.UncaughtHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import context.DispatcherBase;
import kotlin.coroutines.CoroutineContext;

public final class PreHandlerCrashDispatcher extends DispatcherBase implements UncaughtHandler {

    // Holds this until the pre-handler method has been looked up, then the method or null.
    private volatile Object _preHandler;

    public PreHandlerCrashDispatcher() {
        // Registers this handler under the UncaughtHandler context key.
        super(UncaughtHandler.KEY);
        this._preHandler = this;
    }

    /**
     * Returns the cached lookup result; a failed lookup, or a method that is not public static, is
     * cached as null, so later calls skip reflection.
     */
    private Method findPreHandler() {
        Object handlerObject = _preHandler;
        if (handlerObject != this) return (Method) handlerObject;

        Method preHandler = null;

        try {
            // Find candidate by name
            Method candidate = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");

            // Method should be public and static to be compatible
            int mods = candidate.getModifiers();
            boolean isMember = Modifier.isPublic(mods) && Modifier.isStatic(mods);
            if (isMember) preHandler = candidate;
        } catch (Throwable thrown) {
            // ignored
        }

        // Cache method value
        this._preHandler = preHandler;

        return preHandler;
    }

    @Override
    public void dispatchUncaught(CoroutineContext context, Throwable throwable) throws IllegalAccessException, InvocationTargetException {
        // Do nothing for SDK_INT >= 28 or SDK_INT < 26
        boolean isCompatible = Build.VERSION_CODES.O <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < Build.VERSION_CODES.P;
        if (!isCompatible)
            return;

        Method preHandler = findPreHandler();

        Object answer = null;
        // A static method is invoked with a null receiver; if it returns anything other than an
        // UncaughtExceptionHandler, the exception is not forwarded.
        if (preHandler != null)
            answer = preHandler.invoke(null);

        Thread.UncaughtExceptionHandler preUncaught = null;
        if (answer instanceof Thread.UncaughtExceptionHandler)
            preUncaught = (Thread.UncaughtExceptionHandler) answer;

        if (preUncaught != null) {
            Thread current = Thread.currentThread();
            preUncaught.uncaughtException(current, throwable);
        }
    }
}
