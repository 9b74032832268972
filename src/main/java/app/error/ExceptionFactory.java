package app.error;

import exceptions.AppException;

import builders.ExceptionBuilder;

public class ExceptionFactory {

    /**
     * Only the message varies. The builder always receives an empty second argument.
     */
    public static AppException create(String message) {
        return ExceptionBuilder.build(message, "");
    }
}
