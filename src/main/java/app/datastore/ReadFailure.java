package app.datastore;

/**
 * State after reading the data failed, holding the read exception.
 */
 final class ReadFailure<T> extends StoreState<T> {
    /**
     * No data is held after a failed read; the read exception is kept for callers.
     */
    public ReadFailure(Throwable readException_) {
        super(null);
        exception = readException_;
    }

    private final Throwable exception;

    public Throwable getException() {
        return exception;
    }
}
