/*
 * Holds named feature flags in a map guarded by the instance's own monitor; isAssetOnlyUpdates
 * fills in defaults whenever initialized reads false, then reads the entry.
 */
package app.settings;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AppFlags {
    private final Map<String, Object> flags = new HashMap();
    private final AtomicBoolean initialized = new AtomicBoolean(false);

    private final void initDefaults() {
        // Called from inside isAssetOnlyUpdates, which already holds this monitor; Java monitors
        // are reentrant, so taking it again does not block.
        synchronized (this) {
            this.flags.put("assetOnlyUpdates", Boolean.valueOf(false));
        }
    }

    public final boolean isAssetOnlyUpdates() {
        synchronized (this) {
            if (!this.initialized.get()) {
                initDefaults();
            }
            Object value = this.flags.get("assetOnlyUpdates");
            // A missing or non-Boolean entry falls back to false.
            if (value instanceof Boolean) {
                return ((Boolean) value).booleanValue();
            }
            return false;
        }
    }
}
