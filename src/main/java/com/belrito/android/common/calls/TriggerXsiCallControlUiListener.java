/*
 * Called by XsiCallManager.initXsiCallLogic when XSI calls already exist.
 */
package com.belrito.android.common.calls;

public interface TriggerXsiCallControlUiListener {

    void onExistingXsiCalls();
}
