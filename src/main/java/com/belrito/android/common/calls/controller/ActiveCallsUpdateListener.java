/*
 * Receives CallController's call changes, Bluetooth answer and decline, and tab requests, on the
 * thread that called the controller.
 */
package com.belrito.android.common.calls.controller;

import com.belrito.android.common.calls.Call;

public interface ActiveCallsUpdateListener {

    void onCallInfoUpdated(Call call);

    void onWaitingCallTerminated();

    void onIncomingCallTerminated();

    void onAnswerCallViaBluetooth();

    void onDeclineCallViaBluetooth();

    void updateCurrentCalls();

    void showChatTab();

    void showDialpadTab();

    void hideDialpadTab();
}
