/*
 * A thin layer over the XsiServer singleton. Calls are fetched from the server on every request,
 * and answers and rejections are sent to it by call id. At most one UI listener is told, when
 * initXsiCallLogic runs, that calls already exist.
 */
package com.belrito.android.common.calls.xsi;

import android.content.Context;

import com.belrito.android.common.calls.TriggerXsiCallControlUiListener;

import java.util.List;

/** The calls on the user's other devices, read, answered and rejected through the XSI server. */
public class XsiCallManager {

    /**
     * Setting a listener replaces the old one, and removing it makes initXsiCallLogic do nothing.
     */
    private TriggerXsiCallControlUiListener triggerUIListener;

    public void setTriggerUIListener(TriggerXsiCallControlUiListener listener) {
        triggerUIListener = listener;
    }

    public void removeTriggerUIListener() {
        triggerUIListener = null;
    }

    public void initXsiCallLogic() {
        if (hasCall() && triggerUIListener != null) {
            triggerUIListener.onExistingXsiCalls();
        }
    }

    public List<XsiServer.XsiCall> getCalls() {
        return XsiServer.getInstance().getCalls();
    }

    public boolean hasCall() {
        return !getCalls().isEmpty();
    }

    public void acceptWaitingCall(Context context, String callId) {
        XsiServer.getInstance().answer(callId);
    }

    public void declineIncomingCall(String callId) {
        XsiServer.getInstance().reject(callId);
    }
}
