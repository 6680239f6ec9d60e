/*
 * get returns an untyped Object, so callers must cast it.
 */
package supplier;

/**
 * Supplies a settings object; FlagsProvider implements it.
 */
public interface SettingsSupplier {
    Object get();
}
