// Stand-in for the XSI server, which holds the calls on the user's other devices.
package com.belrito.android.common.calls.xsi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XsiServer {

    public static class XsiCall {
        public final String callId;
        public final String displayName;
        public final String displayNumber;
        public boolean answered;

        XsiCall(String callId, String displayName, String displayNumber) {
            this.callId = callId;
            this.displayName = displayName;
            this.displayNumber = displayNumber;
        }
    }

    private static final XsiServer INSTANCE = new XsiServer();

    private final Map<String, XsiCall> calls = new LinkedHashMap<>();

    public static XsiServer getInstance() {
        return INSTANCE;
    }

    /** A call reaches one of the user's other devices. */
    public synchronized void addCall(String callId, String displayName, String displayNumber) {
        calls.put(callId, new XsiCall(callId, displayName, displayNumber));
    }

    public synchronized List<XsiCall> getCalls() {
        return new ArrayList<>(calls.values());
    }

    public synchronized void answer(String callId) {
        XsiCall call = calls.get(callId);
        if (call != null) {
            call.answered = true;
        }
    }

    public synchronized void reject(String callId) {
        calls.remove(callId);
    }
}
