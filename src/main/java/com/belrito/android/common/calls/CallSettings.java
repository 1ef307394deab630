/*
 * Singleton over the shared preferences for the outgoing call option (default 1) and the
 * call-through flag (default false). Every getter and setter goes straight to the preferences, so
 * no instance state is kept.
 */
package com.belrito.android.common.calls;

import com.belrito.android.common.BelritoApplication;

public class CallSettings {

    private static final CallSettings INSTANCE = new CallSettings();

    public static CallSettings getInstance() {
        return INSTANCE;
    }

    public int getOutgoingCallOption() {
        return BelritoApplication.getPreferences().getInt("outgoing_call_option", 1);
    }

    public void setOutgoingCallOption(int option) {
        // apply writes to disk in the background, but reads through the same preferences see the
        // new value at once.
        BelritoApplication.getPreferences().edit().putInt("outgoing_call_option", option).apply();
    }

    public boolean canCallThrough() {
        return BelritoApplication.getPreferences().getBoolean("call_through", false);
    }

    /** Set by provisioning. */
    public void setCanCallThrough(boolean canCallThrough) {
        BelritoApplication.getPreferences().edit().putBoolean("call_through", canCallThrough).apply();
    }
}
