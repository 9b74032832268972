/*
 * Deprecated unchecked exception that wraps an IOException cause.
 */
package app.error;

import java.io.IOException;
import java.io.UncheckedIOException;

@Deprecated
public class DeprecatedIoException extends UncheckedIOException {

    public DeprecatedIoException(IOException cause) {
        super(cause);
    }
}
