package app.datastore;

/**
 * Final state that holds the exception it ended with.
 */
final  class FinalFailure<T> extends StoreState<T> {
    public FinalFailure(Throwable finalException_) {
         // Terminal state carries no data, only the exception it ended with.
         super(null);
        exception = finalException_;
    }

    private final Throwable exception;

    public Throwable getException() {
        return exception;
    }
}
