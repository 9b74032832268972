/*
 * Holds a layout resource id as a compile-time integer constant.
 */
package constants;

public final class LayoutIds {
    public static final int cartLayout = 2131755079;
}
