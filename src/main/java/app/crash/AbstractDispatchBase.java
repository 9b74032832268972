package app.crash;

import coroutine.CartOption;
import coroutine.HandlerBase;

import support.ExecutionContext;

public abstract class AbstractDispatchBase extends HandlerBase implements CartOption {

    private AbstractDispatchBase() {
    }

    // The marker argument is not used.
    public AbstractDispatchBase(ExecutionContext marker) {
        // Subclasses must use this constructor, because the no-argument one is private.
        this();
    }
}
