/*
 * Exposes AppFlags through SettingsSupplier: get() builds a new AppFlags on every call, while
 * getInstance returns the one provider held by InstanceHolder.
 */
package app.settings;

import supplier.SettingsSupplier;

public final class FlagsProvider implements SettingsSupplier {

    public static FlagsProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static AppFlags createFlags() {
        return new AppFlags();
    }

    @Override
    public final Object get() {
        return createFlags();
    }
}
