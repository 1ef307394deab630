/*
 * Static access to the stored VoIP mode flag (default false); the main screen's checkbox starts
 * from it, and push registration sends it.
 */
package com.belrito.android.common.settings;

import com.belrito.android.common.BelritoApplication;

public final class VoipModeSettings {

    private VoipModeSettings() {
    }

    public static boolean isVoipModeEnabled() {
        return BelritoApplication.getPreferences().getBoolean("voip_mode", false);
    }

    public static void setVoipModeEnabled(boolean enabled) {
        BelritoApplication.getPreferences().edit().putBoolean("voip_mode", enabled).apply();
    }
}
