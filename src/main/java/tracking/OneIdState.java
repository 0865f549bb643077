package tracking;

/** Set once the OneID set-up has run. */
public final class OneIdState {
    /**
     * Starts false, as static booleans do, until the set-up sets it.
     */
    public static boolean initialized;
}
