/*
 * Abstract base for a main coroutine dispatcher that also supports delays; subclasses reach the
 * private constructor through the public one.
 */
package app.crash;

import kotlinx.coroutines.Delay;
import kotlinx.coroutines.MainCoroutineDispatcher;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class AbstractDispatchBase extends MainCoroutineDispatcher implements Delay {

    private AbstractDispatchBase() {
    }

    // The marker argument is not used.
    public AbstractDispatchBase(DefaultConstructorMarker marker) {
        this();
    }
}
