/*
 * An IOException subclass whose constructor only forwards a message and its cause to IOException.
 */
package app.datastore;

import java.io.IOException;

public final class DataStoreException extends IOException {
    public DataStoreException(String message, Throwable cause_) {
        super(message, cause_);
    }
}
