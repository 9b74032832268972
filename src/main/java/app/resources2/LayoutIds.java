/*
 * Holds one integer constant, layoutId, as a public static final value.
 */
package app.resources2;

public final class LayoutIds {
  public static final int layoutId = 2131820815;
}
