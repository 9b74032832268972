/*
 * Declares a single reload hook that list fragments implement to refetch.
 */
package app.orders2;

public interface Reloadable {
    void reload();
}
