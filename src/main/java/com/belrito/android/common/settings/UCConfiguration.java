/*
 * Reads and writes the UC-enabled flag in the shared preferences (default false), so every
 * instance sees the same value.
 */
package com.belrito.android.common.settings;

import com.belrito.android.common.BelritoApplication;

public class UCConfiguration {

    public boolean isEnabled() {
        return BelritoApplication.getPreferences().getBoolean("uc_enabled", false);
    }

    /** Set by provisioning. */
    public void setEnabled(boolean enabled) {
        BelritoApplication.getPreferences().edit().putBoolean("uc_enabled", enabled).apply();
    }
}
