package app.res;

/**
 * Holds a compiled resource id.
 */
public final class ResourceIds {
    /**
     * Compiled resource id kept as a raw integer; it must match the generated resource table.
     */
    public static final int resourceId = 2131231950;
}
