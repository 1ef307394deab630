// Stand-in for the SIP stack's connection: it keeps whether the VoIP connection is registered.
package com.belrito.android.common.calls.sip;

public class SipConnectionManager {

    private volatile boolean voipConnectionEnabled;

    public void enableVoipConnection() {
        voipConnectionEnabled = true;
    }

    public void disableVoipConnection() {
        voipConnectionEnabled = false;
    }

    public boolean isVoipConnectionEnabled() {
        return voipConnectionEnabled;
    }
}
