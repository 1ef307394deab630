package com.belrito.android.common.push;

import com.belrito.android.common.settings.VoipModeSettings;

public final class PushRegistration {

    private PushRegistration() {
    }

    /** Sends the registration for the VoIP mode now stored to the push server. */
    public static void register() {
        PushServer.getInstance().register(VoipModeSettings.isVoipModeEnabled());
    }
}
