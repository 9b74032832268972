/*
 * Declares one check, isValid, that implementers answer.
 */
package app.fragment;

public interface Validatable {
    boolean isValid();
}
