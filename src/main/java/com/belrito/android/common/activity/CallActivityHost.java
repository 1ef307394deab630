/*
 * Screen operations the incoming-call code can ask of its activity; MainActivity answers each one
 * by setting text.
 */
package com.belrito.android.common.activity;

import com.belrito.android.common.calls.Call;

/** The activity that hosts an IncomingCallSurface. */
public interface CallActivityHost {

    void refreshCalls();

    void showChatTab();

    void showDialpadTab();

    void showCallScreen(Call call, boolean selected);

    void showXsiCallScreen();

    void showCallHistory();
}
