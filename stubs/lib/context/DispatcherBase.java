// Stand-in for kotlin.coroutines.AbstractCoroutineContextElement as app/crash/PreHandlerCrashDispatcher
// (a copy of kotlinx-coroutines-android's AndroidExceptionPreHandler) names it: only the
// constructor that takes the element's key.
package context;

public abstract class DispatcherBase {
    public DispatcherBase(Object key) {
    }
}
