// Stand-in for the push server: it keeps the last registration it received.
package com.belrito.android.common.push;

public class PushServer {

    private static final PushServer INSTANCE = new PushServer();

    private volatile boolean voipRegistration;

    public static PushServer getInstance() {
        return INSTANCE;
    }

    public void register(boolean voipMode) {
        voipRegistration = voipMode;
    }

    /** Whether the last registration received is for VoIP mode. */
    public boolean isVoipRegistration() {
        return voipRegistration;
    }
}
