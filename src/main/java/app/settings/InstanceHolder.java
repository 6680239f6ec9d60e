package app.settings;

// Holds the shared FlagsProvider instance
final class InstanceHolder {

    /**
     * The JVM initializes this class once, on first access from getInstance, with no explicit
     * locking.
     */
    static final FlagsProvider INSTANCE = new FlagsProvider();
}
